/*
 * Maps every goblin riot entity to fixed "renribex" assets and ignores which entity is asked
 * about. Geometry comes from geo/entity/, and each call creates a new location.
 */
package com.renribex.client;

import com.renribex.entity.GoblinRiotEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GoblinRiotGeoModel extends GeoModel<GoblinRiotEntity> {

    @Override
    public ResourceLocation getModelResource(GoblinRiotEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/goblin_riot.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GoblinRiotEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/goblin_riot.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GoblinRiotEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/goblin_riot.animation.json");
    }
}
