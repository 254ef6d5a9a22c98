/*
 * Maps every goblin assault entity to one fixed set of "renribex" assets and never reads the
 * entity argument. The geometry is read from geo/entity/, while the goblin, bomber and bazooka
 * models read from geo/ directly.
 */
package com.renribex.client;

import com.renribex.entity.GoblinAssaultEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GoblinAssaultGeoModel extends GeoModel<GoblinAssaultEntity> {

    @Override
    public ResourceLocation getModelResource(GoblinAssaultEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/goblin_assault.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GoblinAssaultEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/goblin_assault.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GoblinAssaultEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/goblin_assault.animation.json");
    }
}
