/*
 * Supplies constant GeckoLib resource locations for the carbine entity; the three locations are
 * built once when the class loads and the same instances are returned for every entity.
 */
package com.renribex.client;

import com.renribex.entity.ProfessorLaserCarbineEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the Professor's Laser Carbine.
 */
public class ProfessorLaserCarbineGeoModel extends GeoModel<ProfessorLaserCarbineEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "renribex", "geo/entity/professor_laser_carbine.geo.json");
    /**
     * TEXTURE must match the path the carbine renderer returns from getTextureLocation, which
     * builds its own copy.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "renribex", "textures/entity/professor_laser_carbine.png");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath(
            "renribex", "animations/professor_laser_carbine.animation.json");

    @Override
    public ResourceLocation getModelResource(ProfessorLaserCarbineEntity entity) {
        // The entity argument is unused, so all carbines share one model.
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ProfessorLaserCarbineEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ProfessorLaserCarbineEntity entity) {
        return ANIMATIONS;
    }
}
