/*
 * Gives GeckoLib fixed geometry, texture and animation paths for the second space fragment,
 * building a new ResourceLocation on every call; the result never depends on the entity passed in.
 */
package com.renribex.client;

import com.renribex.entity.SpaceFragment2Entity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SpaceFragment2GeoModel extends GeoModel<SpaceFragment2Entity> {
  @Override
  public ResourceLocation getModelResource(SpaceFragment2Entity entity) {
    // Geometry lives under geo/entity here, while the animation path has no entity subfolder.
    return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/space_fragment_2.geo.json");
  }

  @Override
  public ResourceLocation getTextureResource(SpaceFragment2Entity entity) {
    return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/space_fragment_2.png");
  }

  @Override
  public ResourceLocation getAnimationResource(SpaceFragment2Entity entity) {
    return ResourceLocation.fromNamespaceAndPath("renribex", "animations/space_fragment_2.animation.json");
  }
}
