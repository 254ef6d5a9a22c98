package com.renribex.client;

import com.renribex.entity.ThrowingKnifeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Every thrown knife uses the same model, texture and animation files, and the entity argument is
 * ignored. Paths resolve under the renribex namespace.
 */
public class ThrowingKnifeGeoModel extends GeoModel<ThrowingKnifeEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("renribex", "geo/throwing_knife.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/throwing_knife.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("renribex", "animations/throwing_knife.animation.json");

    @Override
    public ResourceLocation getModelResource(ThrowingKnifeEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ThrowingKnifeEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ThrowingKnifeEntity entity) {
        return ANIMATION;
    }
}
