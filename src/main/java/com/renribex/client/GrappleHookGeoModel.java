/*
 * Points GeckoLib at the "grapple_hook" geometry, texture and animation files for
 * OrcGrappleHookEntity. The three locations are static constants created once, and every lookup
 * returns them without reading the entity. Geometry sits directly under geo/, and animation comes
 * from grapple_hook.animation.json.
 */
package com.renribex.client;

import com.renribex.entity.OrcGrappleHookEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GrappleHookGeoModel extends GeoModel<OrcGrappleHookEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "renribex", "geo/grapple_hook.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "renribex", "textures/entity/grapple_hook.png");
    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath(
            "renribex", "animations/grapple_hook.animation.json");

    @Override
    public ResourceLocation getModelResource(OrcGrappleHookEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(OrcGrappleHookEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(OrcGrappleHookEntity entity) {
        return ANIMATIONS;
    }
}
