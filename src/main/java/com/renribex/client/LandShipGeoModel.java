/*
 * Tells GeckoLib where the land ship's geometry, texture and animation files live; each getter
 * ignores the entity and builds the same fixed location anew on every call.
 */
package com.renribex.client;

import com.renribex.entity.LandShipEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class LandShipGeoModel extends GeoModel<LandShipEntity> {

    @Override
    public ResourceLocation getModelResource(LandShipEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/land_ship.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(LandShipEntity animatable) {
        // The land ship renderer returns this same texture path from its own override.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/land_ship.png");
    }

    @Override
    public ResourceLocation getAnimationResource(LandShipEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/land_ship.animation.json");
    }
}
