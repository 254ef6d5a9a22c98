/*
 * Draws tactical orc entities with GeckoLib, taking geometry, texture and animations from
 * TacticalOrcGeoModel and casting a 0.35-block shadow.
 */
package com.renribex.client;

import com.renribex.entity.TacticalOrcEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TacticalOrcGeoRenderer extends GeoEntityRenderer<TacticalOrcEntity> {

    public TacticalOrcGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new TacticalOrcGeoModel());
        this.shadowRadius = 0.35F;
    }
}
