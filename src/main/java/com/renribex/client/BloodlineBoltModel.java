package com.renribex.client;

import com.renribex.entity.BloodlineBoltEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the Bloodline bolt projectile.
 */
public class BloodlineBoltModel extends GeoModel<BloodlineBoltEntity> {

    /**
     * Every bolt shares these three resources under the renribex namespace. The model, texture
     * and animation files must exist at these paths.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_bullet.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_bullet.png");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_bullet.animation.json");

    /**
     * The entity argument is ignored; no per-entity variation.
     */
    @Override public ResourceLocation getModelResource(BloodlineBoltEntity entity)     { return MODEL; }
    @Override public ResourceLocation getTextureResource(BloodlineBoltEntity entity)   { return TEXTURE; }
    @Override public ResourceLocation getAnimationResource(BloodlineBoltEntity entity) { return ANIMATIONS; }
}
