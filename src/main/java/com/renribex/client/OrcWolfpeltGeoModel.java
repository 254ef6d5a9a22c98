/*
 * Supplies wolfpelt assets under renribex for every instance alike, ignoring the entity argument
 * and building each location anew per call.
 */
package com.renribex.client;

import com.renribex.entity.OrcWolfpeltEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcWolfpeltGeoModel extends GeoModel<OrcWolfpeltEntity> {

    @Override
    public ResourceLocation getModelResource(OrcWolfpeltEntity entity) {
        // Geometry lives under geo/entity/, one folder deeper than geo/, while the animation file
        // sits directly in animations/.
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/wolfpelt.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcWolfpeltEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/wolfpelt.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcWolfpeltEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/wolfpelt.animation.json");
    }
}
