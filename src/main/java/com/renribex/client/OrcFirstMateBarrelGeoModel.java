/*
 * Gives GeckoLib the barrel's geometry, texture and animation locations, each a fixed path in the
 * renribex namespace whichever entity asks.
 */
package com.renribex.client;

import com.renribex.entity.OrcFirstMateBarrelEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcFirstMateBarrelGeoModel extends GeoModel<OrcFirstMateBarrelEntity> {

  @Override
  public ResourceLocation getModelResource(OrcFirstMateBarrelEntity entity) {
    // Unlike the butcher's, this geometry file sits directly under geo/ rather than in a
    // geo/entity subfolder.
    return ResourceLocation.fromNamespaceAndPath(
        "renribex", "geo/orc_first_mate_barrel.geo.json");
  }

  @Override
  public ResourceLocation getTextureResource(OrcFirstMateBarrelEntity entity) {
    // OrcFirstMateBarrelGeoRenderer repeats this texture path in its own override.
    return ResourceLocation.fromNamespaceAndPath(
        "renribex", "textures/entity/orc_first_mate_barrel.png");
  }

  @Override
  public ResourceLocation getAnimationResource(OrcFirstMateBarrelEntity entity) {
    return ResourceLocation.fromNamespaceAndPath(
        "renribex", "animations/orc_first_mate_barrel.animation.json");
  }
}
