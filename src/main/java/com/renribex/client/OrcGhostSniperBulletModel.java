/*
 * Gives GeckoLib fixed geometry, texture and animation locations for the sniper bullet, built once
 * as constants and returned for every entity regardless of the argument.
 */
package com.renribex.client;

import com.renribex.entity.OrcGhostSniperBulletEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcGhostSniperBulletModel extends GeoModel<OrcGhostSniperBulletEntity> {

    /**
     * These are the same bullet files the EMP shot's model uses, so edits to the shared assets
     * change both projectiles.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_bullet.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_bullet.png");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_bullet.animation.json");

    @Override public ResourceLocation getModelResource(OrcGhostSniperBulletEntity entity)     { return MODEL; }
    @Override public ResourceLocation getTextureResource(OrcGhostSniperBulletEntity entity)   { return TEXTURE; }
    @Override public ResourceLocation getAnimationResource(OrcGhostSniperBulletEntity entity) { return ANIMATIONS; }
}
