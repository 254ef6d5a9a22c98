/*
 * Renders the EMP shot with OrcGhostEmpModel as a self-lit, shadowless bullet turned about the
 * vertical axis to match its velocity before GeckoLib draws it; the texture reported here matches
 * the model's.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.renribex.entity.OrcGhostEmpEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcGhostEmpRenderer extends GeoEntityRenderer<OrcGhostEmpEntity> {

    public OrcGhostEmpRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcGhostEmpModel());
        // Zero radius means no ground shadow is drawn under the shot.
        this.shadowRadius = 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcGhostEmpEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_bullet.png");
    }

    /** Self-illuminated (eyes render type). */
    @Override
    public RenderType getRenderType(OrcGhostEmpEntity entity, ResourceLocation texture,
                                     MultiBufferSource bufferSource, float partialTick) {
        return RenderType.eyes(texture);
    }

    /**
     * Yaw-only facing: orient the bullet along its flight direction on the
     * Y axis, then let GeckoLib render the bone tree relative to that.
     */
    @Override
    public void render(OrcGhostEmpEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Vec3 v = entity.getDeltaMovement();
        float yawDeg;
        // The squared-speed test skips movement under 0.001 blocks per tick, where the heading
        // from atan2 would be noise, and falls back to the yaw passed in.
        if (v.lengthSqr() > 1.0e-6) {
            // Entity yaw from velocity: atan2(-x, z).
            yawDeg = (float) (Mth.atan2(-v.x, v.z) * (180.0 / Math.PI));
        } else {
            yawDeg = entityYaw;
        }
        // Example: moving along +z gives yawDeg 0 and a 180° turn; moving along +x gives atan2(-1,
        // 0) = -90° and a 270° turn.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - yawDeg));
        super.render(entity, yawDeg, partialTick, poseStack, buffer, packedLight);
    }
}
