/*
 * Draws goblin bombers with GoblinBomberGeoModel under a 0.5 shadow radius.
 */
package com.renribex.client;

import com.renribex.entity.GoblinBomberEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GoblinBomberGeoRenderer extends GeoEntityRenderer<GoblinBomberEntity> {

    public GoblinBomberGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GoblinBomberGeoModel());
        this.shadowRadius = 0.5F;
    }

    /**
     * Repeats the texture path given by the model, so the two must stay identical.
     */
    @Override
    public ResourceLocation getTextureLocation(GoblinBomberEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/goblin_bomber.png");
    }
}
