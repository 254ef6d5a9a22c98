/*
 * Draws the cannoneer through GeckoLib with its own model and a 0.5-block shadow.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcCannoneerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class PrimitiveOrcCannoneerGeoRenderer extends GeoEntityRenderer<PrimitiveOrcCannoneerEntity> {
    public PrimitiveOrcCannoneerGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new PrimitiveOrcCannoneerGeoModel());
        this.shadowRadius = 0.5f;
    }
    /**
     * Returns the same texture path as PrimitiveOrcCannoneerGeoModel; any rename of the texture
     * file must be applied to both strings.
     */
    @Override
    public ResourceLocation getTextureLocation(PrimitiveOrcCannoneerEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/primitive_orc_cannoneer.png");
    }
}
