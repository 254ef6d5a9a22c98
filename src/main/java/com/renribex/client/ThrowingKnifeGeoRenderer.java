/*
 * Draws thrown knives with GeckoLib using ThrowingKnifeGeoModel, and sets the shadow radius to
 * zero.
 */
package com.renribex.client;

import com.renribex.entity.ThrowingKnifeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ThrowingKnifeGeoRenderer extends GeoEntityRenderer<ThrowingKnifeEntity> {

    public ThrowingKnifeGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new ThrowingKnifeGeoModel());
        this.shadowRadius = 0.0F;
    }
}
