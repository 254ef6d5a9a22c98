/*
 * Keeps the goblin thrower's geometry, texture and animation locations in static constants built
 * once at class load, and hands back the same shared instances for every thrower. Geometry is read
 * from geo/ directly. Its renderer defines no texture override of its own, so no second copy of
 * this texture path exists.
 */
package com.renribex.client;

import com.renribex.entity.GoblinThrowerEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GoblinThrowerGeoModel extends GeoModel<GoblinThrowerEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "renribex", "geo/goblin_thrower.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "renribex", "textures/entity/goblin_thrower.png");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath(
            "renribex", "animations/goblin_thrower.animation.json");

    @Override
    public ResourceLocation getModelResource(GoblinThrowerEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(GoblinThrowerEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(GoblinThrowerEntity entity) {
        return ANIMATIONS;
    }
}
