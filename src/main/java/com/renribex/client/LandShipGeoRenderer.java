package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renribex.entity.LandShipEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders the land ship GeckoLib model.
 * Runtime shaping: lift the model, then scale it down, apply the entity rotations and turn it
 * 270° around Y in applyRotations.
 */
public class LandShipGeoRenderer extends GeoEntityRenderer<LandShipEntity> {

    private static final float MODEL_SCALE = 0.65F;
    // Vertical lift applied in render before the model is scaled.
    private static final double MODEL_LIFT = 1.828125;

    public LandShipGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new LandShipGeoModel());
        // The shadow radius is fixed here and does not follow MODEL_SCALE.
        this.shadowRadius = 1.04F;
    }

    @Override
    public ResourceLocation getTextureLocation(LandShipEntity entity) {
        // Same texture path as LandShipGeoModel, so change both together.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/land_ship.png");
    }

    /** Lift the model before the regular render. */
    @Override
    public void render(LandShipEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Translated before super.render, and the scale comes later in applyRotations, so this
        // 1.828125 lift is in unscaled blocks.
        poseStack.pushPose();
        poseStack.translate(0, MODEL_LIFT, 0);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    @Override
    protected void applyRotations(LandShipEntity entity, PoseStack poseStack,
                                  float ageInTicks, float rotationYaw, float partialTick, float netHeadYaw) {
        // The scale is uniform, so placing it before the entity rotations gives the same result as
        // placing it after them.
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        super.applyRotations(entity, poseStack, ageInTicks, rotationYaw, partialTick, netHeadYaw);
        // This extra 270° turn about Y comes after the entity's own rotations, so it orients the
        // model relative to its facing rather than to the world.
        poseStack.mulPose(new Quaternionf(new AxisAngle4f((float) Math.toRadians(270), 0, 1, 0)));
    }
}
