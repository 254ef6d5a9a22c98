/*
 * Draws goblin riot entities with GoblinRiotGeoModel and a 0.4 shadow radius.
 */
package com.renribex.client;

import com.renribex.entity.GoblinRiotEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GoblinRiotGeoRenderer extends GeoEntityRenderer<GoblinRiotEntity> {

    public GoblinRiotGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GoblinRiotGeoModel());
        this.shadowRadius = 0.4F;
    }

    /**
     * Returns the same texture path as the model, so a rename touches both files.
     */
    @Override
    public ResourceLocation getTextureLocation(GoblinRiotEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/goblin_riot.png");
    }
}
