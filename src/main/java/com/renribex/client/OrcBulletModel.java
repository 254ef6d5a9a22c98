/*
 * Points GeckoLib at the orc bullet's geometry, texture and animation files, all in the renribex
 * namespace. Each getter returns the same constant whatever entity it is given, so every bullet
 * instance looks and animates alike.
 */
package com.renribex.client;

import com.renribex.entity.OrcBulletEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * The orc bullet assets, the same ones the sniper bullet and EMP models use.
 */
public class OrcBulletModel extends GeoModel<OrcBulletEntity> {

    /**
     * The three locations are built once as static constants and shared by every call, so the
     * getters never allocate.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_bullet.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_bullet.png");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_bullet.animation.json");

    @Override public ResourceLocation getModelResource(OrcBulletEntity entity)     { return MODEL; }
    @Override public ResourceLocation getTextureResource(OrcBulletEntity entity)   { return TEXTURE; }
    @Override public ResourceLocation getAnimationResource(OrcBulletEntity entity) { return ANIMATIONS; }
}
