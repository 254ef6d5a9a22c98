/*
 * Draws shield drones through GeckoLib using ShieldDroneGeoModel, with the ground shadow removed
 * by a zero radius.
 */
package com.renribex.client;

import com.renribex.entity.ShieldDroneEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ShieldDroneRenderer extends GeoEntityRenderer<ShieldDroneEntity> {

  public ShieldDroneRenderer(EntityRendererProvider.Context context) {
    super(context, new ShieldDroneGeoModel());
    this.shadowRadius = 0f;
  }
}
