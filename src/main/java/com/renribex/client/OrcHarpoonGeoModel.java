package com.renribex.client;

import com.renribex.entity.OrcHarpoonEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Every harpoon uses the same geometry, texture and animation. The returned paths must match asset
 * files shipped under the renribex namespace.
 */
public class OrcHarpoonGeoModel extends GeoModel<OrcHarpoonEntity> {
    private static final ResourceLocation MODEL =
        ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_harpoon.geo.json");
    private static final ResourceLocation ANIMATION =
        ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_harpoon.animation.json");

    @Override
    public ResourceLocation getModelResource(OrcHarpoonEntity animatable) { return MODEL; }

    @Override
    public ResourceLocation getTextureResource(OrcHarpoonEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_harpoon.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcHarpoonEntity animatable) { return ANIMATION; }
}
