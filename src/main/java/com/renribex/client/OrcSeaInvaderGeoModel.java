/*
 * Gives GeckoLib the fixed geometry, texture and animation locations for OrcSeaInvaderEntity,
 * built once as constants and shared by every instance.
 */
package com.renribex.client;

import com.renribex.entity.OrcSeaInvaderEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcSeaInvaderGeoModel extends GeoModel<OrcSeaInvaderEntity> {

    /**
     * The geometry path leaves out the entity subfolder that the texture path uses, so the asset
     * files must sit at exactly these paths.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_sea_invader.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_sea_invader.png");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_sea_invader.animation.json");

    @Override
    public ResourceLocation getModelResource(OrcSeaInvaderEntity obj) { return MODEL; }

    @Override
    public ResourceLocation getTextureResource(OrcSeaInvaderEntity obj) { return TEXTURE; }

    @Override
    public ResourceLocation getAnimationResource(OrcSeaInvaderEntity obj) { return ANIMATIONS; }
}
