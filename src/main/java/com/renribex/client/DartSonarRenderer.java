/*
 * Renders the sonar drone through GeckoLib with DartSonarGeoModel and no ground shadow.
 */
package com.renribex.client;

import com.renribex.entity.DartSonarDroneEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** GeckoLib renderer for the sonar ping drone (dart_sonar model + texture). */
public class DartSonarRenderer extends GeoEntityRenderer<DartSonarDroneEntity> {
    public DartSonarRenderer(EntityRendererProvider.Context context) {
        super(context, new DartSonarGeoModel());
        // Zero radius disables the drone's ground shadow.
        this.shadowRadius = 0f;
    }

    @Override
    public ResourceLocation getTextureLocation(DartSonarDroneEntity entity) {
        // Builds a new location on each call, with the same path as DartSonarGeoModel's TEXTURE.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/dart_sonar.png");
    }
}
