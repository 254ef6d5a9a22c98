/*
 * Renders mortar bombs through GeckoLib with the mortar bomb model and a 0.3-block shadow.
 */
package com.renribex.client;

import com.renribex.entity.OrcMortarBombEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcMortarBombGeoRenderer extends GeoEntityRenderer<OrcMortarBombEntity> {

    public OrcMortarBombGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new OrcMortarBombGeoModel());
        // The shadow radius is measured in blocks.
        this.shadowRadius = 0.3f;
    }
}
