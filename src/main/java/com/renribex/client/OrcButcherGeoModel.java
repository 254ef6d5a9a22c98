/*
 * Gives GeckoLib the butcher's three resource locations. Each method ignores the entity and
 * returns one fixed path, so every butcher shares the same geometry, texture and animations.
 */
package com.renribex.client;

import com.renribex.entity.OrcButcherEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Binds the butcher to its model, texture and animation files under the renribex assets.
 */
public class OrcButcherGeoModel extends GeoModel<OrcButcherEntity> {
    /**
     * Paths resolve inside the renribex namespace's assets, with the geometry in a geo/entity
     * subfolder.
     */
    @Override
    public ResourceLocation getModelResource(OrcButcherEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/butcher.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcButcherEntity entity) {
        // OrcButcherGeoRenderer repeats this path in its own texture override, so the two must
        // change together.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/butcher.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcButcherEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/butcher.animation.json");
    }
}
