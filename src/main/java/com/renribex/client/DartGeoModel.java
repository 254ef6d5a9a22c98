/*
 * Supplies GeckoLib with the dart's geometry, texture and animation locations; each getter ignores
 * its entity argument and returns a constant built once when the class loads.
 */
package com.renribex.client;

import com.renribex.entity.DartEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the dart. Every dart instance gets the same model, texture and animation from
 * the renribex namespace.
 */
public class DartGeoModel extends GeoModel<DartEntity> {
    /**
     * GeckoLib resolves this against the mod's assets under the renribex namespace, here
     * assets/renribex/geo/dart.geo.json.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("renribex", "geo/dart.geo.json");
    /**
     * DartEntityRenderer.getTextureLocation also hard-codes this path, so both must name the same
     * file.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/dart.png");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath("renribex", "animations/dart.animation.json");

    @Override
    public ResourceLocation getModelResource(DartEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DartEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DartEntity entity) {
        return ANIMATIONS;
    }
}
