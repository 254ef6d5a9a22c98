/*
 * Draws mines through the variant-aware landmine model with a small shadow, and picks the texture
 * by the spider flag.
 */
package com.renribex.client;

import com.renribex.entity.OrcLandmineEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcLandmineGeoRenderer extends GeoEntityRenderer<OrcLandmineEntity> {

    public OrcLandmineGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new OrcLandmineGeoModel());
        this.shadowRadius = 0.3f;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcLandmineEntity entity) {
        // Returns the same two paths that the model's getTextureResource picks, keyed on the same
        // isSpider check, so both must be edited together.
        return entity.isSpider()
            ? ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/spider_mine.png")
            : ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/landmine.png");
    }
}
