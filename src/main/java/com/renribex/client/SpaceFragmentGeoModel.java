/*
 * Gives GeckoLib fixed geometry, texture and animation paths for the first space fragment,
 * building a new ResourceLocation on every call; the result never depends on the entity passed in.
 */
package com.renribex.client;

import com.renribex.entity.SpaceFragmentEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SpaceFragmentGeoModel extends GeoModel<SpaceFragmentEntity> {
  @Override
  public ResourceLocation getModelResource(SpaceFragmentEntity entity) {
    // Geometry lives under geo/entity here, while the animation path has no entity subfolder.
    return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/space_fragment.geo.json");
  }

  @Override
  public ResourceLocation getTextureResource(SpaceFragmentEntity entity) {
    return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/space_fragment.png");
  }

  @Override
  public ResourceLocation getAnimationResource(SpaceFragmentEntity entity) {
    return ResourceLocation.fromNamespaceAndPath("renribex", "animations/space_fragment.animation.json");
  }
}
