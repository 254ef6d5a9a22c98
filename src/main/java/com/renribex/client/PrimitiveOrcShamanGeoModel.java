/*
 * Resolves the shaman's geometry, texture and animation to fixed renribex locations, the same for
 * every entity passed in. The three locations are built once at class load and shared by all
 * calls, so the getters allocate nothing.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcShamanEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeoModel for the Primitive Orc Shaman.
 * Matches the pattern of PrimitiveOrcGeoModel.
 */
public class PrimitiveOrcShamanGeoModel extends GeoModel<PrimitiveOrcShamanEntity> {

    /**
     * Each constant uses the primitive_orc_shaman base name, so the three files are looked up
     * under that one name in their separate geo, textures/entity and animations folders.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "renribex", "geo/primitive_orc_shaman.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "renribex", "textures/entity/primitive_orc_shaman.png");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath(
            "renribex", "animations/primitive_orc_shaman.animation.json");

    @Override
    public ResourceLocation getModelResource(PrimitiveOrcShamanEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(PrimitiveOrcShamanEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(PrimitiveOrcShamanEntity entity) {
        return ANIMATIONS;
    }
}
