/*
 * Supplies GeckoLib with the ghost's geometry, texture and animation files; each call builds a new
 * location for the same fixed path whatever entity is passed, and the geometry sits under
 * geo/entity/ rather than geo/.
 */
package com.renribex.client;

import com.renribex.entity.OrcGhostEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcGhostGeoModel extends GeoModel<OrcGhostEntity> {

    @Override
    public ResourceLocation getModelResource(OrcGhostEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/ghost.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcGhostEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/ghost.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcGhostEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/ghost.animation.json");
    }
}
