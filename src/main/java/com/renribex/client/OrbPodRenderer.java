/*
 * Draws each orb pod entity with an OrbPodModel baked from its layer and one fixed texture, with a
 * mob shadow of radius 0.6.
 */
package com.renribex.client;

import com.renribex.entity.OrbPodEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class OrbPodRenderer extends MobRenderer<OrbPodEntity, OrbPodModel> {

  private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
      "renribex", "textures/entity/orb_pod.png");

  public OrbPodRenderer(EntityRendererProvider.Context context) {
    // bakeLayer has to find the layer under LAYER_LOCATION, because the model constructor reads
    // its parts from that tree.
    super(context, new OrbPodModel(context.bakeLayer(OrbPodModel.LAYER_LOCATION)), 0.6f);
  }

  @Override
  public ResourceLocation getTextureLocation(OrbPodEntity entity) {
    return TEXTURE;
  }
}
