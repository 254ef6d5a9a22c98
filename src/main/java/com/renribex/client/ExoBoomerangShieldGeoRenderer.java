/*
 * Draws the thrown shield through GeckoLib with ExoBoomerangShieldGeoModel, taking the texture
 * from the model because getTextureLocation is not overridden.
 */
package com.renribex.client;

import com.renribex.entity.ExoBoomerangShieldEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** GeckoLib renderer for the Exo Boomerang Shield projectile (see ExoBoomerangShieldGeoModel). */
public class ExoBoomerangShieldGeoRenderer extends GeoEntityRenderer<ExoBoomerangShieldEntity> {
    public ExoBoomerangShieldGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new ExoBoomerangShieldGeoModel());
        // Unlike the other projectile renderers here, a 0.3 radius keeps a small ground shadow.
        this.shadowRadius = 0.3f;
    }
}
