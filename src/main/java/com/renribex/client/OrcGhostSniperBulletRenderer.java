/*
 * Renders the sniper bullet with OrcGhostSniperBulletModel, self-lit and shadowless, rotating it
 * about the vertical axis toward its velocity before handing the turned pose and computed yaw to
 * GeckoLib.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.renribex.entity.OrcGhostSniperBulletEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcGhostSniperBulletRenderer extends GeoEntityRenderer<OrcGhostSniperBulletEntity> {

    public OrcGhostSniperBulletRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcGhostSniperBulletModel());
        this.shadowRadius = 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcGhostSniperBulletEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_bullet.png");
    }

    /** Self-illuminated (eyes render type). */
    @Override
    public RenderType getRenderType(OrcGhostSniperBulletEntity entity, ResourceLocation texture,
                                     MultiBufferSource bufferSource, float partialTick) {
        return RenderType.eyes(texture);
    }

    /** Yaw-only orient along flight direction. */
    @Override
    public void render(OrcGhostSniperBulletEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Vec3 v = entity.getDeltaMovement();
        float yawDeg;
        // Below 0.001 blocks per tick of speed the heading is unreliable, so the incoming yaw is
        // kept instead.
        if (v.lengthSqr() > 1.0e-6) {
            // atan2(-x, z) in degrees: velocity (1, 0, 1) gives -45.
            yawDeg = (float) (Mth.atan2(-v.x, v.z) * (180.0 / Math.PI));
        } else {
            yawDeg = entityYaw;
        }
        // The rotation is 180° minus the yaw; with yaw -45 the pose turns 225° about +Y.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - yawDeg));
        // The computed yaw rather than entityYaw is passed on so GeckoLib sees the same heading.
        super.render(entity, yawDeg, partialTick, poseStack, buffer, packedLight);
    }
}
