package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.renribex.entity.OrcBulletEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for {@link OrcBulletEntity}. Drawn as a GeoModel, oriented
 * nose-forward along its flight via a body yaw offset.
 */
public class OrcBulletRenderer extends GeoEntityRenderer<OrcBulletEntity> {

  public OrcBulletRenderer(EntityRendererProvider.Context context) {
    super(context, new OrcBulletModel());
    // A zero radius means the bullet casts no shadow.
    this.shadowRadius = 0.0f;
  }

  @Override
  public RenderType getRenderType(OrcBulletEntity entity, ResourceLocation texture,
      MultiBufferSource buffer, float partialTick) {
    // Unshaded so the body renders at full brightness.
    return RenderType.eyes(texture);
  }

  @Override
  public ResourceLocation getTextureLocation(OrcBulletEntity entity) {
    return ResourceLocation.fromNamespaceAndPath(
        "renribex", "textures/entity/orc_bullet.png");
  }

  @Override
  public void render(OrcBulletEntity entity, float entityYaw, float partialTick,
      PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    // Orient the nose along the velocity so the bullet flies head-first;
    // fall back to the entity yaw when it is (almost) not moving.
    Vec3 v = entity.getDeltaMovement();
    float bodyYaw = entityYaw;
    // 1.0e-6 squared length is a speed of 0.001 blocks per tick. Below that the direction is too
    // unreliable to use.
    if (v.lengthSqr() > 1.0e-6) {
      // Yaw is in degrees, following the game's convention. Motion along +Z gives 0, and motion
      // along +X gives atan2(-1, 0), which is -90.
      bodyYaw = (float) (Mth.atan2(-v.x, v.z) * (180.0 / Math.PI));
    }
    // This rotation is pushed before super.render, so it applies beneath everything the parent
    // renderer draws.
    poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - bodyYaw));
    super.render(entity, bodyYaw, partialTick, poseStack, buffer, packedLight);
  }
}
