/*
 * Gives GeckoLib fixed asset locations for the rice cooker bomb's geometry, texture and animation.
 * Each getter ignores the entity and returns a shared constant.
 */
package com.renribex.client;

import com.renribex.entity.RiceCookerBombEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Every rice cooker bomb uses the same model, texture and animation. The paths must match files
 * under the renribex asset namespace.
 */
public class RiceCookerBombGeoModel extends GeoModel<RiceCookerBombEntity> {

    /**
     * Built once at class load; all three paths share the rice_cooker_bomb base name.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "renribex", "geo/rice_cooker_bomb.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "renribex", "textures/entity/rice_cooker_bomb.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "renribex", "animations/rice_cooker_bomb.animation.json");

    /**
     * The entity argument is unused; the same model is returned for all.
     */
    @Override
    public ResourceLocation getModelResource(RiceCookerBombEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(RiceCookerBombEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(RiceCookerBombEntity entity) {
        return ANIMATION;
    }
}
