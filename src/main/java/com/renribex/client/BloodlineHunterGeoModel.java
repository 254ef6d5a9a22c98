/*
 * Gives GeckoLib the Bloodline Hunter's model, texture and animation paths in the renribex
 * namespace. These are the same paths BloodlineHunterFeignGeoModel returns, so both entities share
 * assets. Each method ignores its entity and builds a fresh location on every call.
 */
package com.renribex.client;

import com.renribex.entity.OrcBloodlineHunterEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BloodlineHunterGeoModel extends GeoModel<OrcBloodlineHunterEntity> {
    @Override
    public ResourceLocation getModelResource(OrcBloodlineHunterEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/bloodline_hunter.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcBloodlineHunterEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/bloodline_hunter.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcBloodlineHunterEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/bloodline_hunter.animation.json");
    }
}
