/*
 * Points GeckoLib at fixed marauder geometry, texture and animation files, so every marauder gets
 * identical resources whatever its state.
 */
package com.renribex.client;

import com.renribex.entity.OrcMarauderEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcMarauderGeoModel extends GeoModel<OrcMarauderEntity> {

    @Override
    public ResourceLocation getModelResource(OrcMarauderEntity animatable) {
        // This geometry sits under geo/entity/, while the other models here keep theirs directly
        // under geo/.
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/marauder.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcMarauderEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/marauder.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcMarauderEntity animatable) {
        // A new location is built on each call; the path must match the shipped animation file
        // exactly.
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/marauder.animation.json");
    }
}
