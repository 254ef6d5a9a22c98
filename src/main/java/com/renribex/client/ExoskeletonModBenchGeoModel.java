/*
 * Gives GeckoLib the geometry, texture and animation resource locations for the exo mod bench
 * block entity, all under the renribex namespace.
 */
package com.renribex.client;

import com.renribex.block.ExoskeletonModBenchBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ExoskeletonModBenchGeoModel extends GeoModel<ExoskeletonModBenchBlockEntity> {

    /**
     * Returns a fixed path whichever bench instance is passed, so every placed bench shares one
     * model.
     */
    @Override
    public ResourceLocation getModelResource(ExoskeletonModBenchBlockEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/block/exo_mod_bench.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ExoskeletonModBenchBlockEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/block/exo_mod_bench.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ExoskeletonModBenchBlockEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/exo_mod_bench.animation.json");
    }
}
