/*
 * Draws the feign with the Bloodline Hunter model laid flat, turned to the entity's yaw, and moved
 * so it lies over the entity rather than pivoting at its feet.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.renribex.entity.BloodlineHunterFeignEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders the feign as the Bloodline Hunter model lying prone.
 */
public class BloodlineHunterFeignGeoRenderer
        extends GeoEntityRenderer<BloodlineHunterFeignEntity> {

    /**
     * Distance in blocks moved backwards along the facing. At yaw 0 the forward vector is (0, 0,
     * 1), so the model shifts to z = -1.29.
     */
    private static final double PRONE_CENTER_SHIFT = 1.29;
    /**
     * Raises the flattened model half a block above the entity's position.
     */
    private static final double PRONE_LIFT = 0.5;

    public BloodlineHunterFeignGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BloodlineHunterFeignGeoModel());
        this.shadowRadius = 0.45f;
    }

    @Override
    public ResourceLocation getTextureLocation(BloodlineHunterFeignEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "textures/entity/bloodline_hunter.png");
    }

    @Override
    public void render(BloodlineHunterFeignEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Shift back against the facing direction and lift, so the prone model
        // lies over the entity's position.
        float yawRad = entity.getYRot() * Mth.DEG_TO_RAD;
        double forwardX = -Mth.sin(yawRad);
        double forwardZ = Mth.cos(yawRad);
        poseStack.pushPose();
        poseStack.translate(
                -forwardX * PRONE_CENTER_SHIFT,
                PRONE_LIFT,
                -forwardZ * PRONE_CENTER_SHIFT);
        // The shift above happens before this rotation, so it is measured in world axes, while the
        // rotation and tilt turn the model about the shifted point.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - entity.getYRot()));
        // Lay the upright model flat.
        poseStack.mulPose(Axis.XN.rotationDegrees(90f));
        // The push/pop pair keeps the shift and rotations from reaching other entities' rendering.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
