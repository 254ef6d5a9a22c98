/*
 * Points every wooden boat at one shared geometry, texture and animation, all named
 * orc_wooden_boat under renribex. The entity argument is not read, and a new location is built on
 * each call, equal by value to any other built from the same strings.
 */
package com.renribex.client;

import com.renribex.entity.OrcWoodenBoatEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcWoodenBoatGeoModel extends GeoModel<OrcWoodenBoatEntity> {

    @Override
    public ResourceLocation getModelResource(OrcWoodenBoatEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_wooden_boat.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcWoodenBoatEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_wooden_boat.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcWoodenBoatEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_wooden_boat.animation.json");
    }
}
