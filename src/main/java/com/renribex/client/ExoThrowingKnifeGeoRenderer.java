/*
 * Draws the thrown knife through GeckoLib using ExoThrowingKnifeGeoModel, which also supplies its
 * texture.
 */
package com.renribex.client;

import com.renribex.entity.ExoThrowingKnifeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** GeckoLib renderer for the Exo Throwing Knife projectile. */
public class ExoThrowingKnifeGeoRenderer extends GeoEntityRenderer<ExoThrowingKnifeEntity> {
    public ExoThrowingKnifeGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new ExoThrowingKnifeGeoModel());
        // Zero radius means the knife casts no ground shadow.
        this.shadowRadius = 0f;
    }
}
