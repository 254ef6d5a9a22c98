/*
 * Draws each dart through GeckoLib using DartGeoModel, with no ground shadow and a fixed texture
 * path.
 */
package com.renribex.client;

import com.renribex.entity.DartEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DartEntityRenderer extends GeoEntityRenderer<DartEntity> {
    public DartEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new DartGeoModel());
        // A zero radius turns the entity's ground shadow off.
        this.shadowRadius = 0f;
    }

    @Override
    public ResourceLocation getTextureLocation(DartEntity entity) {
        // Same path as DartGeoModel's TEXTURE; keep the two in step if the texture moves.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/dart.png");
    }
}
