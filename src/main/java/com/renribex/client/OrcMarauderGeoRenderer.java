/*
 * Renders marauders with the fixed marauder model and a half-block shadow.
 */
package com.renribex.client;

import com.renribex.entity.OrcMarauderEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcMarauderGeoRenderer extends GeoEntityRenderer<OrcMarauderEntity> {

    public OrcMarauderGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new OrcMarauderGeoModel());
        this.shadowRadius = 0.5f;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcMarauderEntity entity) {
        // Same texture path that the model reports; if the texture file moves, both must change
        // together.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/marauder.png");
    }
}
