/*
 * Renders the bulletproof glass entity through GeckoLib using BulletproofGlassGeoModel and reports
 * the same texture path the model supplies.
 */
package com.renribex.client;

import com.renribex.entity.BulletproofGlassEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BulletproofGlassGeoRenderer extends GeoEntityRenderer<BulletproofGlassEntity> {

    public BulletproofGlassGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BulletproofGlassGeoModel());
        // A zero radius means the glass casts no entity shadow.
        this.shadowRadius = 0.0f;
    }

    @Override
    public ResourceLocation getTextureLocation(BulletproofGlassEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "textures/entity/bulletproof_glass.png");
    }
}
