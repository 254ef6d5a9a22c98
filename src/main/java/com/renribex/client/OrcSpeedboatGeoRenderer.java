/*
 * Renders OrcSpeedboatEntity via GeckoLib with a 1.0 shadow radius, the largest of these
 * renderers, and shifts the model along its own length after the standard rotations.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renribex.entity.OrcSpeedboatEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcSpeedboatGeoRenderer extends GeoEntityRenderer<OrcSpeedboatEntity> {

    public OrcSpeedboatGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcSpeedboatGeoModel());
        this.shadowRadius = 1.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcSpeedboatEntity instance) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_speedboat.png");
    }

    @Override
    protected void applyRotations(OrcSpeedboatEntity entityLiving, PoseStack poseStack,
            float ageInTicks, float rotationYaw, float partialTick, float netHeadYaw) {
        super.applyRotations(entityLiving, poseStack, ageInTicks, rotationYaw, partialTick, netHeadYaw);
        // Because the shift comes after super.applyRotations, the 2.125 moves along the boat's
        // rotated Z axis and follows its heading. Done before the rotations, it would move the
        // boat the same world direction whichever way it faced.
        poseStack.translate(0.0, 0.0, 2.125);
    }
}
