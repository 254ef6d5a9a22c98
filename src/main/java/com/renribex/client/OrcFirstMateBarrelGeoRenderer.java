/*
 * Renders the first mate's barrel entity with OrcFirstMateBarrelGeoModel and a shadow radius of
 * 0.3, smaller than the butcher's 0.5.
 */
package com.renribex.client;

import com.renribex.entity.OrcFirstMateBarrelEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcFirstMateBarrelGeoRenderer extends GeoEntityRenderer<OrcFirstMateBarrelEntity> {

  public OrcFirstMateBarrelGeoRenderer(EntityRendererProvider.Context context) {
    super(context, new OrcFirstMateBarrelGeoModel());
    this.shadowRadius = 0.3f;
  }

  /**
   * This duplicates the model's texture path, so a renamed texture file must be updated in both
   * places.
   */
  @Override
  public ResourceLocation getTextureLocation(OrcFirstMateBarrelEntity entity) {
    return ResourceLocation.fromNamespaceAndPath(
        "renribex", "textures/entity/orc_first_mate_barrel.png");
  }
}
