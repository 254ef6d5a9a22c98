/*
 * Gives GeckoLib the resource locations for the bench's item form; they point to the same
 * geometry, texture and animation files as the block model, so the item matches the placed block.
 */
package com.renribex.client;

import com.renribex.item.ExoskeletonModBenchItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ExoskeletonModBenchItemGeoModel extends GeoModel<ExoskeletonModBenchItem> {

    /**
     * The path sits under geo/block because the item uses the block's geometry file.
     */
    @Override
    public ResourceLocation getModelResource(ExoskeletonModBenchItem item) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/block/exo_mod_bench.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ExoskeletonModBenchItem item) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/block/exo_mod_bench.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ExoskeletonModBenchItem item) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/exo_mod_bench.animation.json");
    }
}
