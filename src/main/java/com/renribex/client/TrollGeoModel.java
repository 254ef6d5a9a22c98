package com.renribex.client;

import com.renribex.entity.TrollEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Every troll uses the same model, texture and animation files, and the entity argument is
 * ignored. Paths resolve under the renribex namespace.
 */
public class TrollGeoModel extends GeoModel<TrollEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("renribex", "geo/troll.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/troll.png");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath("renribex", "animations/troll.animation.json");

    @Override
    public ResourceLocation getModelResource(TrollEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TrollEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TrollEntity entity) {
        return ANIMATIONS;
    }
}
