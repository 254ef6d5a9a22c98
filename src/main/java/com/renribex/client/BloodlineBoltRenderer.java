package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.renribex.entity.BloodlineBoltEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for the Bloodline bolt, drawn with an emissive render type
 * and turned to face its horizontal direction of travel.
 */
public class BloodlineBoltRenderer extends GeoEntityRenderer<BloodlineBoltEntity> {

    public BloodlineBoltRenderer(EntityRendererProvider.Context context) {
        super(context, new BloodlineBoltModel());
        // Bolts cast no shadow.
        this.shadowRadius = 0.0f;
    }

    @Override
    public ResourceLocation getTextureLocation(BloodlineBoltEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "textures/entity/orc_bullet.png");
    }

    @Override
    public RenderType getRenderType(BloodlineBoltEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The eyes render type draws the texture at full brightness regardless of world light.
        return RenderType.eyes(texture);
    }

    @Override
    public void render(BloodlineBoltEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Yaw follows the horizontal velocity; pitch is not applied.
        Vec3 v = entity.getDeltaMovement();
        float yawDeg;
        // When speed is near zero, the incoming entity yaw is used instead.
        if (v.lengthSqr() > 1.0E-6) {
            yawDeg = (float) (Mth.atan2(-v.x, v.z) * (180.0 / Math.PI));
        } else {
            yawDeg = entityYaw;
        }

        // Turn the model to face the travel direction.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - yawDeg));

        // The computed yaw is passed on, so super gets the same angle used above.
        super.render(entity, yawDeg, partialTick, poseStack, buffer, packedLight);
    }
}
