/*
 * Renders goblins through GeckoLib with GoblinGeoModel and sets their shadow radius.
 */
package com.renribex.client;

import com.renribex.entity.GoblinEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GoblinGeoRenderer extends GeoEntityRenderer<GoblinEntity> {

    public GoblinGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GoblinGeoModel());
        this.shadowRadius = 0.35F;     // 플레이어보다 짧은 느낌
    }

    /**
     * Duplicates the model's TEXTURE path; the two must stay identical.
     */
    @Override
    public ResourceLocation getTextureLocation(GoblinEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/goblin.png");
    }
}
