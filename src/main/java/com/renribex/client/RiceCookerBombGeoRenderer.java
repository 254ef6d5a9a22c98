/*
 * Draws the rice cooker bomb through GeckoLib using RiceCookerBombGeoModel, with a shadow radius
 * of 0.3.
 */
package com.renribex.client;

import com.renribex.entity.RiceCookerBombEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class RiceCookerBombGeoRenderer extends GeoEntityRenderer<RiceCookerBombEntity> {

    public RiceCookerBombGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new RiceCookerBombGeoModel());
        this.shadowRadius = 0.3f;
    }

    /**
     * Overrides the texture lookup with a path equal to the model's texture, building a new
     * ResourceLocation on each call.
     */
    @Override
    public ResourceLocation getTextureLocation(RiceCookerBombEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/rice_cooker_bomb.png");
    }
}
