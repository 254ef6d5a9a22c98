/*
 * Resolves the wavebreaker's geometry, texture and animation under the renribex namespace, all
 * sharing the wavebreaker base name. The entity argument is ignored, so every instance uses the
 * same assets, and each call builds a new location object rather than reusing a cached one.
 */
package com.renribex.client;

import com.renribex.entity.OrcWavebreakerEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcWavebreakerGeoModel extends GeoModel<OrcWavebreakerEntity> {

    @Override
    public ResourceLocation getModelResource(OrcWavebreakerEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/wavebreaker.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcWavebreakerEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/wavebreaker.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcWavebreakerEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/wavebreaker.animation.json");
    }
}
