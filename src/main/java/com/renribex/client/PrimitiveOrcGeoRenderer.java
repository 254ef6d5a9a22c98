/*
 * Draws the primitive orc through GeckoLib with its own model and a 0.5-block shadow.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class PrimitiveOrcGeoRenderer extends GeoEntityRenderer<PrimitiveOrcEntity> {

    public PrimitiveOrcGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new PrimitiveOrcGeoModel());
        this.shadowRadius = 0.5f;
    }

    @Override
    public ResourceLocation getTextureLocation(PrimitiveOrcEntity entity) {
        // Builds a fresh location equal to PrimitiveOrcGeoModel's TEXTURE constant; both must name
        // the same file.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/primitive_orc.png");
    }
}
