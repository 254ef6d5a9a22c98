/*
 * Supplies GeckoLib with the same geometry, texture and animation files for every shield drone,
 * whatever the entity's state, and ShieldDroneRenderer builds one of these for its own use.
 */
package com.renribex.client;

import com.renribex.entity.ShieldDroneEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ShieldDroneGeoModel extends GeoModel<ShieldDroneEntity> {

  /**
   * The three locations are built once as constants, so each per-frame lookup returns the same
   * object instead of creating a new one.
   */
  private static final ResourceLocation MODEL =
      ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_shield_drone.geo.json");
  private static final ResourceLocation TEXTURE =
      ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_shield_drone.png");
  private static final ResourceLocation ANIMATION =
      ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_shield_drone.animation.json");

  @Override
  public ResourceLocation getModelResource(ShieldDroneEntity entity) {
    return MODEL;
  }

  @Override
  public ResourceLocation getTextureResource(ShieldDroneEntity entity) {
    return TEXTURE;
  }

  @Override
  public ResourceLocation getAnimationResource(ShieldDroneEntity entity) {
    return ANIMATION;
  }
}
