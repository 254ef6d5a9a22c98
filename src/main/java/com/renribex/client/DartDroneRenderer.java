/*
 * Draws dart drones through GeckoLib with DartDroneGeoModel and without a ground shadow.
 */
package com.renribex.client;

import com.renribex.entity.DartDroneEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DartDroneRenderer extends GeoEntityRenderer<DartDroneEntity> {

    public DartDroneRenderer(EntityRendererProvider.Context context) {
        super(context, new DartDroneGeoModel());
        // A zero radius turns off the shadow the entity renderer would otherwise draw under the
        // drone.
        this.shadowRadius = 0f;
    }

    @Override
    public ResourceLocation getTextureLocation(DartDroneEntity entity) {
        // Returns the same texture path that DartDroneGeoModel supplies, building a new
        // ResourceLocation on each call.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/dart_drone.png");
    }
}
