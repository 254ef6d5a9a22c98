/*
 * Draws the wooden boat through GeckoLib with its own model and a 0.6-block shadow.
 */
package com.renribex.client;

import com.renribex.entity.OrcWoodenBoatEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcWoodenBoatGeoRenderer extends GeoEntityRenderer<OrcWoodenBoatEntity> {

    public OrcWoodenBoatGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcWoodenBoatGeoModel());
        this.shadowRadius = 0.6f;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcWoodenBoatEntity entity) {
        // Mirrors the texture path in OrcWoodenBoatGeoModel; if the file is renamed, both strings
        // need the same edit.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_wooden_boat.png");
    }
}
