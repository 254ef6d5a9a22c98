/*
 * GeckoLib calls these three getters when it renders or animates a dart drone; each ignores the
 * entity argument and returns one of the constants below, created once when the class loads.
 */
package com.renribex.client;

import com.renribex.entity.DartDroneEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Every dart drone uses the same model, texture and animation files, resolved under the
 * renribex asset namespace.
 */
public class DartDroneGeoModel extends GeoModel<DartDroneEntity> {

    /**
     * Paths are relative to the assets folder of the renribex namespace, so this resolves to
     * assets/renribex/geo/dart_drone.geo.json.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("renribex", "geo/dart_drone.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/dart_drone.png");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("renribex", "animations/dart_drone.animation.json");

    @Override
    public ResourceLocation getModelResource(DartDroneEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DartDroneEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DartDroneEntity entity) {
        return ANIMATIONS;
    }
}
