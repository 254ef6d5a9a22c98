/*
 * Renders mines with the fixed mine model and a 0.3-block shadow.
 */
package com.renribex.client;

import com.renribex.entity.OrcMineEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcMineGeoRenderer extends GeoEntityRenderer<OrcMineEntity> {
    public OrcMineGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new OrcMineGeoModel());
        this.shadowRadius = 0.3f;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcMineEntity entity) {
        // Repeats the model's texture path, so a renamed texture has to be updated in both places.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/mine.png");
    }
}
