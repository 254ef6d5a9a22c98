/*
 * Maps OrcSpeedboatEntity to its GeckoLib geometry, texture and animation files. Every getter
 * ignores its argument and returns the same renribex location, with the geometry directly under
 * geo rather than geo/entity.
 */
package com.renribex.client;

import com.renribex.entity.OrcSpeedboatEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcSpeedboatGeoModel extends GeoModel<OrcSpeedboatEntity> {

    @Override
    public ResourceLocation getModelResource(OrcSpeedboatEntity object) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_speedboat.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcSpeedboatEntity object) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_speedboat.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcSpeedboatEntity object) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_speedboat.animation.json");
    }
}
