/*
 * Points GeckoLib at the geometry, texture and animation files for OrcReaperEntity. Each getter
 * ignores its entity and builds the same renribex path on every call, so all reapers share one set
 * of assets.
 */
package com.renribex.client;

import com.renribex.entity.OrcReaperEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcReaperGeoModel extends GeoModel<OrcReaperEntity> {
    @Override
    public ResourceLocation getModelResource(OrcReaperEntity object) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/orc_reaper.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcReaperEntity object) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_reaper.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcReaperEntity object) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_reaper.animation.json");
    }
}
