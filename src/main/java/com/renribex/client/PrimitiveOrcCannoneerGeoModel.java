/*
 * Gives every cannoneer the same three GeckoLib assets, ignoring the entity argument, and creates
 * each location afresh per call.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcCannoneerEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Cannoneer geometry, texture and animation all use the primitive_orc_cannoneer base name under
 * renribex.
 */
public class PrimitiveOrcCannoneerGeoModel extends GeoModel<PrimitiveOrcCannoneerEntity> {

    @Override
    public ResourceLocation getModelResource(PrimitiveOrcCannoneerEntity e) {
        // ResourceLocation paths accept only lowercase letters, digits and the symbols _ - . /, so
        // renamed files must keep to those characters or construction throws.
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/primitive_orc_cannoneer.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PrimitiveOrcCannoneerEntity e) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/primitive_orc_cannoneer.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PrimitiveOrcCannoneerEntity e) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/primitive_orc_cannoneer.animation.json");
    }
}
