/*
 * Draws the rider through GeckoLib with GatlingHermitCrabRiderGeoModel and a 1.1 shadow radius,
 * the widest of these renderers.
 */
package com.renribex.client;

import com.renribex.entity.GatlingHermitCrabRiderEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GatlingHermitCrabRiderGeoRenderer
        extends GeoEntityRenderer<GatlingHermitCrabRiderEntity> {

    public GatlingHermitCrabRiderGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GatlingHermitCrabRiderGeoModel());
        this.shadowRadius = 1.1F;
    }

    /**
     * Repeats the model's texture path as its own string, so a rename must change both files.
     */
    @Override
    public ResourceLocation getTextureLocation(GatlingHermitCrabRiderEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/gatling_hermit_crab_rider.png");
    }
}
