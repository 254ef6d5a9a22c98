/*
 * Gives GeckoLib the mortar bomb's geometry and animation from constants built once, and its
 * texture from a location made on each call. No entity state affects which files are chosen.
 */
package com.renribex.client;

import com.renribex.entity.OrcMortarBombEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcMortarBombGeoModel extends GeoModel<OrcMortarBombEntity> {

    /**
     * Held in static finals so every call returns the same location instance.
     */
    private static final ResourceLocation MODEL =
        ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_mortar_bomb.geo.json");
    private static final ResourceLocation ANIMATION =
        ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_mortar_bomb.animation.json");

    @Override
    public ResourceLocation getModelResource(OrcMortarBombEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(OrcMortarBombEntity animatable) {
        // Same path that OrcMortarBombRenderer uses, so both renderers skin the bomb alike.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_mortar_bomb.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcMortarBombEntity animatable) {
        return ANIMATION;
    }
}
