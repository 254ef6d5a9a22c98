package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.renribex.entity.ProfessorConstructEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the construct as two stacked blocks taken from the entity, turned to its interpolated body
 * yaw and animated with a slow bob and an opposing side-to-side sway. It then hands off to the
 * base renderer's own render pass.
 */
public class ProfessorConstructRenderer extends EntityRenderer<ProfessorConstructEntity> {

    private static final float FLOAT_AMPLITUDE = 0.055f;
    private static final float SWAY_DEGREES = 2.4f;
    /**
     * The blocks are drawn through the block renderer, so this texture is only returned to satisfy
     * the renderer contract.
     */
    private static final ResourceLocation PLACEHOLDER = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/stone.png");

    public ProfessorConstructRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.7f;
        this.shadowStrength = 0.65f;
    }

    @Override
    public ResourceLocation getTextureLocation(ProfessorConstructEntity entity) {
        return PLACEHOLDER;
    }

    @Override
    public void render(ProfessorConstructEntity entity, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffer, int packedLight) {
        int light = getPackedLightCoords(entity, partialTick);
        float yaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        // Adding partialTick to tickCount keeps the motion smooth between ticks. With a factor of
        // 0.18, one bob cycle lasts about 35 ticks.
        float t = entity.tickCount + partialTick;
        float bob = Mth.sin(t * 0.18f) * FLOAT_AMPLITUDE;
        float sway = Mth.sin(t * 0.11f) * SWAY_DEGREES;

        BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
        pose.pushPose();
        // Rotating by 180 minus yaw and then shifting by -0.5 centres the one-block footprint on
        // the entity's origin.
        pose.mulPose(Axis.YP.rotationDegrees(180.0f - yaw));
        pose.translate(-0.5, 0.0, -0.5);
        drawBlock(pose, buffer, blocks, entity.getLowerBlock(), light, 0.0, bob, 0.0, sway * 0.5f);
        // The upper block sits one unit higher, bobs 1.5 times as far, and sways the opposite way
        // at twice the lower block's angle.
        drawBlock(pose, buffer, blocks, entity.getUpperBlock(), light, 0.0, 1.0 + bob * 1.5, 0.0, -sway);
        pose.popPose();

        super.render(entity, entityYaw, partialTick, pose, buffer, packedLight);
    }

    private void drawBlock(PoseStack pose, MultiBufferSource buffer, BlockRenderDispatcher blocks,
                           BlockState state, int light, double x, double y, double z, float swayDegrees) {
        // Null or air states draw nothing, so either block may be empty.
        if (state == null || state.isAir()) return;
        pose.pushPose();
        pose.translate(x, y, z);
        // Moving to the block centre, rotating about Z and moving back makes the sway pivot about
        // the middle of the block instead of its corner.
        pose.translate(0.5, 0.5, 0.5);
        pose.mulPose(Axis.ZP.rotationDegrees(swayDegrees));
        pose.translate(-0.5, -0.5, -0.5);
        blocks.renderSingleBlock(state, pose, buffer, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
