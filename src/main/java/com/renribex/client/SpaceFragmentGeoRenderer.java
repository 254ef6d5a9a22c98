/*
 * Renders the first space fragment through GeckoLib with no shadow and an eyes render type, so the
 * whole model draws emissive and ignores world light.
 */
package com.renribex.client;

import com.renribex.entity.SpaceFragmentEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SpaceFragmentGeoRenderer extends GeoEntityRenderer<SpaceFragmentEntity> {
  public SpaceFragmentGeoRenderer(EntityRendererProvider.Context ctx) {
    super(ctx, new SpaceFragmentGeoModel());
    this.shadowRadius = 0f;
  }

  @Override
  public ResourceLocation getTextureLocation(SpaceFragmentEntity entity) {
    return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/space_fragment.png");
  }

  @Override
  public RenderType getRenderType(SpaceFragmentEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
    // The eyes type draws the texture at full brightness, so the fragment stays visible in
    // darkness.
    return RenderType.eyes(texture);
  }
}
