package com.renribex.client;

import com.renribex.entity.TacticalOrcEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Every tactical orc uses the same model, texture and animation files, and the entity argument is
 * ignored. Paths resolve under the renribex namespace.
 */
public class TacticalOrcGeoModel extends GeoModel<TacticalOrcEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("renribex", "geo/primitive_orc_tactical.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/primitive_orc_tactical.png");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath("renribex", "animations/primitive_orc_tactical.animation.json");

    @Override
    public ResourceLocation getModelResource(TacticalOrcEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TacticalOrcEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TacticalOrcEntity entity) {
        return ANIMATIONS;
    }
}
