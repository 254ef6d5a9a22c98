/*
 * Each method builds a fresh location from fixed strings and ignores its entity argument. The
 * texture path matches the one BulletproofGlassGeoRenderer reports.
 */
package com.renribex.client;

import com.renribex.entity.BulletproofGlassEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * The same model, texture and animations apply to every glass entity under the renribex
 * namespace.
 */
public class BulletproofGlassGeoModel extends GeoModel<BulletproofGlassEntity> {

    @Override
    public ResourceLocation getModelResource(BulletproofGlassEntity entity) {
        // GeckoLib resolves these paths within the renribex asset namespace of the loaded
        // resources.
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "geo/entity/bulletproof_glass.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BulletproofGlassEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "textures/entity/bulletproof_glass.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BulletproofGlassEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "animations/bulletproof_glass.animation.json");
    }
}
