/*
 * Renders goblin captains with GoblinCaptainGeoModel and a 0.5 shadow radius.
 */
package com.renribex.client;

import com.renribex.entity.GoblinCaptainEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GoblinCaptainGeoRenderer extends GeoEntityRenderer<GoblinCaptainEntity> {

    public GoblinCaptainGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GoblinCaptainGeoModel());
        this.shadowRadius = 0.5F;
    }

    /**
     * Returns the same path as the model's TEXTURE constant, written out again here.
     */
    @Override
    public ResourceLocation getTextureLocation(GoblinCaptainEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/goblin_captain.png");
    }
}
