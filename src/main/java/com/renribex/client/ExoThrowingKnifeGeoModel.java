/*
 * Maps the throwing knife entity to its GeckoLib geometry, texture and animation files; each
 * getter returns a shared static constant and ignores the entity passed in.
 */
package com.renribex.client;

import com.renribex.entity.ExoThrowingKnifeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** GeckoLib geo model for the Exo Throwing Knife projectile: geo/exo_throwing_knife.geo.json + textures/entity/exo_throwing_knife.png + animations/exo_throwing_knife.animation.json. */
public class ExoThrowingKnifeGeoModel extends GeoModel<ExoThrowingKnifeEntity> {
    /**
     * Built once when the class loads and shared by every knife instance.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("renribex", "geo/exo_throwing_knife.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/exo_throwing_knife.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("renribex", "animations/exo_throwing_knife.animation.json");

    /**
     * The entity is not consulted, so all knives use one model.
     */
    @Override
    public ResourceLocation getModelResource(ExoThrowingKnifeEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ExoThrowingKnifeEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ExoThrowingKnifeEntity entity) {
        return ANIMATION;
    }
}
