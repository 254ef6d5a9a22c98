/*
 * Supplies GeckoLib with fixed resource locations for the jetboard's geometry, texture and
 * animation files. Every getter ignores the entity passed in and returns the same shared constant,
 * so all jetboards share one look and animation set.
 */
package com.renribex.client;

import com.renribex.entity.JetboardEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class JetboardGeoModel extends GeoModel<JetboardEntity> {

    /**
     * Built once at class load and reused on every call, so a wrong path affects every jetboard at
     * once.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("renribex", "geo/jetboard.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/jetboard.png");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("renribex", "animations/jetboard.animation.json");

    @Override
    public ResourceLocation getModelResource(JetboardEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(JetboardEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(JetboardEntity animatable) {
        return ANIMATIONS;
    }
}
