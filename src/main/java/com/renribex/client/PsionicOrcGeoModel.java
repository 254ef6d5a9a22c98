/*
 * Gives GeckoLib fixed asset locations for the psionic orc's geometry, texture and animation. Each
 * getter ignores the entity passed in and returns a shared constant, so every instance renders
 * alike.
 */
package com.renribex.client;

import com.renribex.entity.PsionicOrcEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Every psionic orc uses the same model, texture and animation. The paths must match files under
 * the renribex asset namespace.
 */
public class PsionicOrcGeoModel extends GeoModel<PsionicOrcEntity> {

    /**
     * Built once at class load; all three paths share the primitive_orc_psionic base name.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "renribex", "geo/primitive_orc_psionic.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "renribex", "textures/entity/primitive_orc_psionic.png");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath(
            "renribex", "animations/primitive_orc_psionic.animation.json");

    /**
     * The entity argument is unused; the same model is returned for all.
     */
    @Override
    public ResourceLocation getModelResource(PsionicOrcEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(PsionicOrcEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(PsionicOrcEntity entity) {
        return ANIMATIONS;
    }
}
