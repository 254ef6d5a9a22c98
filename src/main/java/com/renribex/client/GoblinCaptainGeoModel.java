/*
 * Builds the goblin captain's three asset locations once, as static constants at class load, and
 * every lookup returns the same shared instance whatever entity is passed. The captain's geometry
 * lives under geo/entity/.
 */
package com.renribex.client;

import com.renribex.entity.GoblinCaptainEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GoblinCaptainGeoModel extends GeoModel<GoblinCaptainEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "renribex", "geo/entity/goblin_captain.geo.json");
    /**
     * The renderer builds its own copy of this texture path instead of using TEXTURE, so both
     * strings need to change together.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "renribex", "textures/entity/goblin_captain.png");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath(
            "renribex", "animations/goblin_captain.animation.json");

    @Override
    public ResourceLocation getModelResource(GoblinCaptainEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(GoblinCaptainEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(GoblinCaptainEntity entity) {
        return ANIMATIONS;
    }
}
