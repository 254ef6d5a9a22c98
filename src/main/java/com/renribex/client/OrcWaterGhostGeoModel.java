/*
 * Maps every water ghost to one shared set of GeckoLib assets; the entity argument is never read,
 * so all instances look and animate alike. Geometry and animation locations are built once when
 * the class loads, while the texture location is built anew on each call.
 */
package com.renribex.client;

import com.renribex.entity.OrcWaterGhostEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Supplies the geometry, texture and animation for the water ghost, all from the renribex
 * namespace.
 */
public class OrcWaterGhostGeoModel extends GeoModel<OrcWaterGhostEntity> {

    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_water_ghost.geo.json");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_water_ghost.animation.json");

    @Override
    public ResourceLocation getModelResource(OrcWaterGhostEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(OrcWaterGhostEntity entity) {
        // Made on each call rather than cached like the fields above; it is equal by value to any
        // location built from the same two strings.
        return ResourceLocation.fromNamespaceAndPath(
                "renribex", "textures/entity/orc_water_ghost.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcWaterGhostEntity entity) {
        return ANIMATION;
    }
}
