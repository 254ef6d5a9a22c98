/*
 * Supplies GeckoLib with OrcSailorEntity's geometry, texture and animation locations. All three
 * are built once as constants and returned unchanged whichever sailor is passed, so sailors cannot
 * vary here.
 */
package com.renribex.client;

import com.renribex.entity.OrcSailorEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcSailorGeoModel extends GeoModel<OrcSailorEntity> {

    /**
     * The geometry lives under geo/entity, the same layout the reaper model uses.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/orc_sailor.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_sailor.png");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_sailor.animation.json");

    @Override
    public ResourceLocation getModelResource(OrcSailorEntity obj) { return MODEL; }

    @Override
    public ResourceLocation getTextureResource(OrcSailorEntity obj) { return TEXTURE; }

    @Override
    public ResourceLocation getAnimationResource(OrcSailorEntity obj) { return ANIMATIONS; }
}
