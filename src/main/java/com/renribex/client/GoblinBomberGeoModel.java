/*
 * Gives the goblin bomber one fixed geometry, texture and animation location under the "renribex"
 * namespace. The entity argument is ignored, so all bombers share these files, and geometry comes
 * from geo/ directly.
 */
package com.renribex.client;

import com.renribex.entity.GoblinBomberEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GoblinBomberGeoModel extends GeoModel<GoblinBomberEntity> {

    @Override
    public ResourceLocation getModelResource(GoblinBomberEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/goblin_bomber.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GoblinBomberEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/goblin_bomber.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GoblinBomberEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/goblin_bomber.animation.json");
    }
}
