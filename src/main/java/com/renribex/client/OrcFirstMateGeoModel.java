package com.renribex.client;

import com.renribex.entity.OrcFirstMateEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the first mate. Every entity shares the same geometry, texture and animation
 * files in the renribex namespace.
 */
public class OrcFirstMateGeoModel extends GeoModel<OrcFirstMateEntity> {

    @Override
    public ResourceLocation getModelResource(OrcFirstMateEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_first_mate.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcFirstMateEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_first_mate.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcFirstMateEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_first_mate.animation.json");
    }
}
