/*
 * Gives every mortar passenger the same GeckoLib assets named primitive_orc_mortar_passenger under
 * renribex, never reading the entity argument.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcMortarPassengerEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PrimitiveOrcMortarPassengerGeoModel extends GeoModel<PrimitiveOrcMortarPassengerEntity> {
    @Override
    public ResourceLocation getModelResource(PrimitiveOrcMortarPassengerEntity e) {
        // Each getter builds a new location per call; the three paths differ only in folder and
        // extension, so renaming the base name touches all three.
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/primitive_orc_mortar_passenger.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PrimitiveOrcMortarPassengerEntity e) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/primitive_orc_mortar_passenger.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PrimitiveOrcMortarPassengerEntity e) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/primitive_orc_mortar_passenger.animation.json");
    }
}
