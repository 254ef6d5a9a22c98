/*
 * Supplies fixed geometry, texture and animation locations for the goblin bazooka. The entity is
 * never read, so every instance shares its assets, and each call makes a new location instead of
 * reusing cached constants.
 */
package com.renribex.client;

import com.renribex.entity.GoblinBazookaEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GoblinBazookaGeoModel extends GeoModel<GoblinBazookaEntity> {

    @Override
    public ResourceLocation getModelResource(GoblinBazookaEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/goblin_bazooka.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GoblinBazookaEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/goblin_bazooka.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GoblinBazookaEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/goblin_bazooka.animation.json");
    }
}
