/*
 * Points GeckoLib at fixed geometry, texture and animation files for the EMP shot; the locations
 * are built once as constants and returned for every entity, ignoring the argument.
 */
package com.renribex.client;

import com.renribex.entity.OrcGhostEmpEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcGhostEmpModel extends GeoModel<OrcGhostEmpEntity> {

    /**
     * The same three bullet files back OrcGhostSniperBulletModel, so changing an asset at these
     * paths changes the sniper bullet's look too.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_bullet.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_bullet.png");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_bullet.animation.json");

    @Override public ResourceLocation getModelResource(OrcGhostEmpEntity entity)     { return MODEL; }
    @Override public ResourceLocation getTextureResource(OrcGhostEmpEntity entity)   { return TEXTURE; }
    @Override public ResourceLocation getAnimationResource(OrcGhostEmpEntity entity) { return ANIMATIONS; }
}
