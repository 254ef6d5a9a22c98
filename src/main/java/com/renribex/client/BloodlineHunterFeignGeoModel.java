/*
 * Gives GeckoLib the model, texture and animation paths for the feign entity in the renribex
 * namespace. These are the same three paths that BloodlineHunterGeoModel returns, so the feign
 * uses the Bloodline Hunter's assets. Each call builds a new location from fixed strings and
 * ignores the entity.
 */
package com.renribex.client;

import com.renribex.entity.BloodlineHunterFeignEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BloodlineHunterFeignGeoModel extends GeoModel<BloodlineHunterFeignEntity> {
    @Override
    public ResourceLocation getModelResource(BloodlineHunterFeignEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/bloodline_hunter.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BloodlineHunterFeignEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/bloodline_hunter.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BloodlineHunterFeignEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/bloodline_hunter.animation.json");
    }
}
