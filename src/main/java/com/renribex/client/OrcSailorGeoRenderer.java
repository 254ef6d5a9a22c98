/*
 * Renders OrcSailorEntity via GeckoLib with OrcSailorGeoModel, a 0.5 shadow radius and a texture
 * path matching the model's TEXTURE constant.
 */
package com.renribex.client;

import com.renribex.entity.OrcSailorEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcSailorGeoRenderer extends GeoEntityRenderer<OrcSailorEntity> {

    public OrcSailorGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcSailorGeoModel());
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcSailorEntity instance) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_sailor.png");
    }
}
