/*
 * Renders the Bloodline Hunter through MeleeOrcGeoRenderer using BloodlineHunterGeoModel, with a
 * 0.5 shadow radius, and reports the same texture path the model supplies.
 */
package com.renribex.client;

import com.renribex.entity.OrcBloodlineHunterEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * GeckoLib renderer for the Bloodline Hunter.
 */
public class BloodlineHunterGeoRenderer
        extends MeleeOrcGeoRenderer<OrcBloodlineHunterEntity> {

    public BloodlineHunterGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BloodlineHunterGeoModel());
        this.shadowRadius = 0.5f;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcBloodlineHunterEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "textures/entity/bloodline_hunter.png");
    }
}
