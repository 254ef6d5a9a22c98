/*
 * Draws an ArcherArrowEntity with a baked ArcherArrowModel and a fixed texture. Each frame the
 * model is rotated to point along the arrow's current velocity. A push/pop pair around the work
 * keeps these rotations from affecting whatever is drawn next.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renribex.entity.ArcherArrowEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class ArcherArrowRenderer extends EntityRenderer<ArcherArrowEntity> {
    /**
     * Built once per renderer instance from the baked model layer.
     */
    private final ArcherArrowModel model;

    public ArcherArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new ArcherArrowModel(context.bakeLayer(ArcherArrowModel.LAYER_LOCATION));
    }

    @Override
    public ResourceLocation getTextureLocation(ArcherArrowEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "textures/entity/archer_arrow.png");
    }

    @Override
    public void render(ArcherArrowEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();

        // Orient based on velocity
        Vec3 v = entity.getDeltaMovement();
        // When the squared speed is at or below 1.0E-6 the direction is unreliable, so a nearly
        // still arrow is drawn unrotated.
        if (v.lengthSqr() > 1.0E-6) {
            // Yaw in degrees from horizontal velocity. Moving along +z gives atan2(0, 1) = 0, and
            // moving along +x gives atan2(-1, 0) = -90.
            float yaw = (float) (Mth.atan2(-v.x, v.z) * (180.0 / Math.PI));
            // Pitch compares vertical speed with horizontal speed. A velocity of (1, 1, 0) gives
            // atan2(1, 1) = 45 degrees.
            float pitch = (float) (Mth.atan2(v.y, Math.sqrt(v.x * v.x + v.z * v.z)) * (180.0 / Math.PI));
            // Yaw is applied with a 90 degree offset, so an arrow flying along +z turns by -90
            // degrees about Y.
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw - 90.0f));
            // Pitch is applied at its own angle: a 45° climb tilts the model by 45°.
            poseStack.mulPose(Axis.ZP.rotationDegrees(-pitch));
            // Final quarter-turn about Z
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0f));
        }

        // The cutout render type uses the arrow texture and drops fully transparent pixels.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutout(getTextureLocation(entity)));
        // Opaque white tint leaves the texture colours unchanged, and NO_OVERLAY adds no hurt
        // flash.
        model.renderToBuffer(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

        poseStack.popPose();
    }
}
