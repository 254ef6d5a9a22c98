package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renribex.block.OrcOutpostBlockEntity;
import com.renribex.world.OrcOutpostType;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Turns the model to face the block's facing and offsets it by a per-type pixel center. The shift
 * is applied in rotateBlock after the turn, so it is along the model's own axes and the center
 * lands on the block's center whatever the facing.
 */
public class OrcOutpostRenderer extends GeoBlockRenderer<OrcOutpostBlockEntity> {

    // Model center per type, in pixels: shift by -centerPx to center on origin,
    // then /16.0f to convert pixels to blocks.
    private static final float SCALE = 1.0f;
    private static final float OUTPOST_CENTER_X   = 0.0f;
    private static final float OUTPOST_CENTER_Z   = 0.0f;
    private static final float STRONGHOLD_CENTER_X = 4.0f;
    /**
     * Example for STRONGHOLD: -4/16 = -0.25 blocks on X and -10.5/16 = -0.65625 blocks on Z.
     */
    private static final float STRONGHOLD_CENTER_Z = 10.5f;

    public OrcOutpostRenderer() {
        super(new OrcOutpostGeoModel());
    }

    @Override
    public void preRender(PoseStack poseStack, OrcOutpostBlockEntity animatable,
                          BakedGeoModel model, MultiBufferSource bufferSource,
                          VertexConsumer buffer, boolean isReRender, float partialTick,
                          int packedLight, int packedOverlay, int colorTint) {
        // With SCALE at 1.0 the scale changes nothing.
        poseStack.scale(SCALE, SCALE, SCALE);
        super.preRender(poseStack, animatable, model, bufferSource, buffer,
                        isReRender, partialTick, packedLight, packedOverlay, colorTint);
    }

    // Per-block cardinal rotation around world Y-axis, then the per-type center shift.
    @Override
    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        // SOUTH is 0, so the model's unrotated front faces south. UP and DOWN fall to the default
        // and get no turn.
        float rot = switch (facing) {
            case EAST  -> 90.0f;
            case SOUTH -> 0.0f;
            case WEST  -> -90.0f;
            case NORTH -> 180.0f;
            default    -> 0.0f;
        };
        if (rot != 0.0f) poseStack.mulPose(Axis.YP.rotationDegrees(rot));
        OrcOutpostType type = getAnimatable().getOutpostType();
        float cx = type == OrcOutpostType.STRONGHOLD ? STRONGHOLD_CENTER_X : OUTPOST_CENTER_X;
        float cz = type == OrcOutpostType.STRONGHOLD ? STRONGHOLD_CENTER_Z : OUTPOST_CENTER_Z;
        poseStack.translate(-cx / 16.0f, 0.0f, -cz / 16.0f);
    }

    // Plain cutout render type for the outpost texture.
    @Override
    public RenderType getRenderType(OrcOutpostBlockEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // entityCutout alpha-tests the texture rather than blending it.
        return RenderType.entityCutout(texture);
    }
}
