/*
 * Renders OrcReaperEntity through GeckoLib with OrcReaperGeoModel and a 0.5 shadow radius. Its
 * texture path is the same one the model returns, so the two must be kept in step.
 */
package com.renribex.client;

import com.renribex.entity.OrcReaperEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcReaperGeoRenderer extends GeoEntityRenderer<OrcReaperEntity> {

    public OrcReaperGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcReaperGeoModel());
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcReaperEntity instance) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_reaper.png");
    }
}
