/*
 * Draws the water ghost through GeckoLib using a model instance of its own and a shadow radius of
 * 0.6 blocks.
 */
package com.renribex.client;

import com.renribex.entity.OrcWaterGhostEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcWaterGhostGeoRenderer extends GeoEntityRenderer<OrcWaterGhostEntity> {
    public OrcWaterGhostGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcWaterGhostGeoModel());
        this.shadowRadius = 0.6f;
    }
}
