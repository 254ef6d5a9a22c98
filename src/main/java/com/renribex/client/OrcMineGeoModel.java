/*
 * Maps every mine entity to one fixed geometry, texture and animation under the renribex
 * namespace, building a new location on each call.
 */
package com.renribex.client;

import com.renribex.entity.OrcMineEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcMineGeoModel extends GeoModel<OrcMineEntity> {
    @Override
    public ResourceLocation getModelResource(OrcMineEntity entity) {
        // Paths are resolved inside the assets/renribex folder and must match the shipped file
        // names exactly.
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/mine.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcMineEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/mine.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcMineEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/mine.animation.json");
    }
}
