/*
 * Points GeckoLib at the thrown shield's geometry, texture and animation files; the three
 * locations are static constants and each getter returns one no matter which entity asks, so all
 * shields share the same assets.
 */
package com.renribex.client;

import com.renribex.entity.ExoBoomerangShieldEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** GeckoLib geo model for the Exo Boomerang Shield projectile: geo/exo_boomerang_shield.geo.json + textures/entity/exo_boomerang_shield.png + animations/exo_boomerang_shield.animation.json. */
public class ExoBoomerangShieldGeoModel extends GeoModel<ExoBoomerangShieldEntity> {
    /**
     * ExoBoomerangShieldItemGeoModel uses the same three paths, so the held item and the thrown
     * entity look alike; rename them in both classes.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("renribex", "geo/exo_boomerang_shield.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/exo_boomerang_shield.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("renribex", "animations/exo_boomerang_shield.animation.json");

    /**
     * The animatable argument is unused; every shield shares one model.
     */
    @Override
    public ResourceLocation getModelResource(ExoBoomerangShieldEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ExoBoomerangShieldEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ExoBoomerangShieldEntity animatable) {
        return ANIMATION;
    }
}
