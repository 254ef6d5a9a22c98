package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renribex.block.ProfessorFlagBlockEntity;
import com.renribex.world.FlagType;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * GeckoLib renderer for the professor flag core.
 *
 * <p>{@link #rotateBlock} maps the facing to a Y rotation: S=0, W=-90,
 * N=180, E=+90, then translates by ({@code -cx/16, 0, -cz/16}) using the
 * core's centre for the flag type, along the model's own turned axes.
 */
public class ProfessorFlagRenderer extends GeoBlockRenderer<ProfessorFlagBlockEntity> {

	/** Model scale. */
	private static final float SCALE = 1.0f;

	// Core centre X/Z per flag type, in model pixels.
	private static final float OUTPOST_CENTER_X  = -0.17f;
	/**
	 * These are in model pixels (16 per block). rotateBlock divides them by 16.
	 */
	private static final float OUTPOST_CENTER_Z  =  0.21f;
	private static final float EXTENDED_CENTER_X = -1.54f;
	private static final float EXTENDED_CENTER_Z = -0.44f;

	public ProfessorFlagRenderer() {
		super(new ProfessorFlagGeoModel());
	}

	@Override
	public void preRender(PoseStack poseStack,
	                      ProfessorFlagBlockEntity animatable,
	                      BakedGeoModel model,
	                      MultiBufferSource bufferSource,
	                      VertexConsumer buffer,
	                      boolean isReRender,
	                      float partialTick,
	                      int packedLight,
	                      int packedOverlay,
	                      int colorTint) {
		// With SCALE at 1.0 this is a no-op.
		poseStack.scale(SCALE, SCALE, SCALE);
		super.preRender(poseStack, animatable, model, bufferSource, buffer,
			isReRender, partialTick, packedLight, packedOverlay, colorTint);
	}

	protected void rotateBlock(Direction facing, PoseStack poseStack) {
		float eulerY = switch (facing) {
			case SOUTH -> 0.0f;
			case WEST  -> -90.0f;
			case NORTH -> 180.0f;
			case EAST  -> 90.0f;
			// UP, DOWN and any other facing get no rotation.
			default    -> 0.0f;
		};
		// A zero angle skips the mulPose for SOUTH and the default.
		if (eulerY != 0.0f) {
			poseStack.mulPose(Axis.YP.rotationDegrees(eulerY));
		}
		FlagType ft = getAnimatable().getFlagType();
		// Shift the model by the core's centre so it lines up with the block. After the turn,
		// the shift is along the model's own axes.
		float cx = (ft == FlagType.EXTENDED) ? EXTENDED_CENTER_X : OUTPOST_CENTER_X;
		float cz = (ft == FlagType.EXTENDED) ? EXTENDED_CENTER_Z : OUTPOST_CENTER_Z;
		// The negated centre moves the core onto the block origin. For EXTENDED this is
		// -(-1.54)/16 = +0.09625 blocks on X and -(-0.44)/16 = +0.0275 on Z.
		poseStack.translate(-cx / 16f, 0.0f, -cz / 16f);
	}

	@Override
	public RenderType getRenderType(ProfessorFlagBlockEntity animatable,
	                                ResourceLocation texture,
	                                MultiBufferSource bufferSource,
	                                float partialTick) {
		return RenderType.entityCutout(texture);
	}
}
