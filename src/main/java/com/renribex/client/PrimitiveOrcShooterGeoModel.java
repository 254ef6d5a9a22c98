package com.renribex.client;

import com.renribex.entity.PrimitiveOrcShooterEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model loader for the Primitive Orc Shooter.
 *
 * Texture:  textures/entity/primitive_orc_shooter.png
 * Model:    geo/primitive_orc_shooter.geo.json
 * Animation: animations/primitive_orc_shooter.animation.json
 */
public class PrimitiveOrcShooterGeoModel
        extends GeoModel<PrimitiveOrcShooterEntity> {

    /**
     * Each of the three lookups returns a fixed path in the renribex namespace, so all shooters
     * share one model, texture and animation file.
     */
    @Override
    public ResourceLocation getModelResource(PrimitiveOrcShooterEntity entity) {
        return ResourceLocation.fromNamespaceAndPath(
                "renribex", "geo/primitive_orc_shooter.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PrimitiveOrcShooterEntity entity) {
        // Must match PrimitiveOrcShooterGeoRenderer.getTextureLocation, which returns the same
        // path; change both together.
        return ResourceLocation.fromNamespaceAndPath(
                "renribex", "textures/entity/primitive_orc_shooter.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PrimitiveOrcShooterEntity entity) {
        return ResourceLocation.fromNamespaceAndPath(
                "renribex", "animations/primitive_orc_shooter.animation.json");
    }
}
