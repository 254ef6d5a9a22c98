/*
 * Pairs GoblinBazookaGeoModel with a 0.9 shadow radius, the largest among the goblin renderers
 * here.
 */
package com.renribex.client;

import com.renribex.entity.GoblinBazookaEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GoblinBazookaGeoRenderer extends GeoEntityRenderer<GoblinBazookaEntity> {

    public GoblinBazookaGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GoblinBazookaGeoModel());
        this.shadowRadius = 0.9F;
    }

    /**
     * Duplicates the model's texture path, so both must change together.
     */
    @Override
    public ResourceLocation getTextureLocation(GoblinBazookaEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/goblin_bazooka.png");
    }
}
