/*
 * Draws the first mate through GeckoLib using OrcFirstMateGeoModel, casting a 0.6-block shadow,
 * and reports the same texture path the model supplies so both lookups resolve to one file.
 */
package com.renribex.client;

import com.renribex.entity.OrcFirstMateEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcFirstMateGeoRenderer extends GeoEntityRenderer<OrcFirstMateEntity> {

    public OrcFirstMateGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcFirstMateGeoModel());
        this.shadowRadius = 0.6f;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcFirstMateEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_first_mate.png");
    }
}
