/*
 * Draws the wavebreaker through GeckoLib with its own model and a 0.9-block shadow, the widest
 * shadow among the renderers here.
 */
package com.renribex.client;

import com.renribex.entity.OrcWavebreakerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcWavebreakerGeoRenderer extends GeoEntityRenderer<OrcWavebreakerEntity> {

    public OrcWavebreakerGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcWavebreakerGeoModel());
        this.shadowRadius = 0.9f;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcWavebreakerEntity entity) {
        // Repeats the texture path from OrcWavebreakerGeoModel, so a renamed texture must be
        // changed in both places.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/wavebreaker.png");
    }
}
