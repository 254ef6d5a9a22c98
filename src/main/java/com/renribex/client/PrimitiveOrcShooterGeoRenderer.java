/*
 * Renders the Primitive Orc Shooter through GeckoLib using a PrimitiveOrcShooterGeoModel; the
 * texture override here returns the same path as that model's texture lookup.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcShooterEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for the Primitive Orc Shooter.
 */
public class PrimitiveOrcShooterGeoRenderer
        extends GeoEntityRenderer<PrimitiveOrcShooterEntity> {

    public PrimitiveOrcShooterGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PrimitiveOrcShooterGeoModel());
        this.shadowRadius = 0.5f;
    }

    @Override
    public ResourceLocation getTextureLocation(PrimitiveOrcShooterEntity entity) {
        // Fixed path regardless of the entity, so every shooter is drawn with the one texture.
        return ResourceLocation.fromNamespaceAndPath(
                "renribex", "textures/entity/primitive_orc_shooter.png");
    }
}
