/*
 * Holds the plain goblin's geometry, texture and animation locations as static constants created
 * once, and returns them for any goblin without reading the entity. Geometry is taken from geo/
 * directly, not geo/entity/.
 */
package com.renribex.client;

import com.renribex.entity.GoblinEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GoblinGeoModel extends GeoModel<GoblinEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "renribex", "geo/goblin.geo.json");
    /**
     * The renderer rebuilds this texture path as a separate string, so renaming the file means
     * editing both classes.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "renribex", "textures/entity/goblin.png");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath(
            "renribex", "animations/goblin.animation.json");

    @Override
    public ResourceLocation getModelResource(GoblinEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(GoblinEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(GoblinEntity entity) {
        return ANIMATIONS;
    }
}
