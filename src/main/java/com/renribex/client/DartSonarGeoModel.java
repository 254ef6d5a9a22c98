/*
 * Hands GeckoLib the sonar drone's geometry, texture and animation locations; each getter ignores
 * the entity it receives, so every drone looks and animates the same.
 */
package com.renribex.client;

import com.renribex.entity.DartSonarDroneEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** GeckoLib geo model for the sonar ping drone — see {@link DartGeoModel}; uses the dart_sonar asset set. */
public class DartSonarGeoModel extends GeoModel<DartSonarDroneEntity> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("renribex", "geo/dart_sonar.geo.json");
    /**
     * DartEntityRenderer's counterpart, DartSonarRenderer, returns this same path from
     * getTextureLocation; changing one without the other makes them disagree.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/dart_sonar.png");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath("renribex", "animations/dart_sonar.animation.json");

    /**
     * GeckoLib calls this to find the model to bake or look up; the drone argument is never read.
     */
    @Override
    public ResourceLocation getModelResource(DartSonarDroneEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DartSonarDroneEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DartSonarDroneEntity entity) {
        return ANIMATIONS;
    }
}
