/*
 * Supplies the primitive orc's geometry, texture and animation from renribex, the same for every
 * entity passed in. All three locations are created once when the class loads and returned as
 * shared constants, so no allocation happens per call.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PrimitiveOrcGeoModel extends GeoModel<PrimitiveOrcEntity> {

    /**
     * Static final, so each path is validated once during class initialisation; a malformed path
     * fails then rather than at the first lookup.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "renribex", "geo/primitive_orc.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "renribex", "textures/entity/primitive_orc.png");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath(
            "renribex", "animations/primitive_orc.animation.json");

    @Override
    public ResourceLocation getModelResource(PrimitiveOrcEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(PrimitiveOrcEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(PrimitiveOrcEntity entity) {
        return ANIMATIONS;
    }
}
