/*
 * Draws the mortar passenger through GeckoLib with its own model and a 0.5-block shadow.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcMortarPassengerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class PrimitiveOrcMortarPassengerGeoRenderer extends GeoEntityRenderer<PrimitiveOrcMortarPassengerEntity> {
    public PrimitiveOrcMortarPassengerGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new PrimitiveOrcMortarPassengerGeoModel());
        this.shadowRadius = 0.5f;
    }
    @Override
    public ResourceLocation getTextureLocation(PrimitiveOrcMortarPassengerEntity entity) {
        // Same texture path as PrimitiveOrcMortarPassengerGeoModel returns; renaming the texture
        // file means editing both strings so they stay identical.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/primitive_orc_mortar_passenger.png");
    }
}
