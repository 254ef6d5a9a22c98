/*
 * Draws a cannon ball entity on the client. The constructor bakes the model layer once. Each
 * frame, render turns the model to face along the entity's current velocity, adds a spin driven by
 * the tick counter, and draws it with a fixed texture in a cutout render type. All pose changes
 * sit inside a push/pop pair, so they never reach later entity rendering.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renribex.entity.CannonBallEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class CannonBallRenderer extends EntityRenderer<CannonBallEntity> {
  /**
   * Baked once per renderer instance from the registered layer and reused on every frame.
   */
  private final CannonBallModel model;

  public CannonBallRenderer(EntityRendererProvider.Context context) {
    super(context);
    this.model = new CannonBallModel(context.bakeLayer(CannonBallModel.LAYER_LOCATION));
  }

  @Override
  public ResourceLocation getTextureLocation(CannonBallEntity entity) {
    return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/cannon_ball.png");
  }

  @Override
  public void render(CannonBallEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    // Isolates the rotations below to this entity; it is matched by the popPose at the end of the
    // method.
    poseStack.pushPose();
    
    // Apply rotation to make the ball look more natural during flight
    Vec3 deltaMovement = entity.getDeltaMovement();
    // A squared speed of 1e-6 is a speed of 0.001 blocks per tick; at or below it the direction is
    // undefined, so a ball at rest is drawn with no rotation or spin at all.
    if (deltaMovement.lengthSqr() > 1e-6) {
      // Rotation around Y axis (horizontal)
      float yaw = (float)(Mth.atan2(-deltaMovement.x, deltaMovement.z) * (180.0 / Math.PI));
      // Rotation around X axis (vertical)
      float pitch = (float)(Mth.atan2(deltaMovement.y, Math.sqrt(deltaMovement.x * deltaMovement.x + deltaMovement.z * deltaMovement.z)) * (180.0 / Math.PI));
      
      // 让子弹飞行方向与炮口方向一致
      poseStack.mulPose(Axis.YP.rotationDegrees(yaw - 90));
      // 颠倒角度
      poseStack.mulPose(Axis.ZP.rotationDegrees(-pitch * 2.0f));
      // 倒转图形
      poseStack.mulPose(Axis.ZP.rotationDegrees(90));
      
      // Add spinning motion for realism (around the axis perpendicular to velocity)
      // The ball spins as if rolling forward
      float spinAngle = (entity.tickCount + partialTick) * 15.0f;
      // The spin grows 15 degrees per tick, with partialTick smoothing between ticks; at tickCount
      // 24 it reaches 360, one full turn every 24 ticks.
      poseStack.mulPose(Axis.YP.rotationDegrees(spinAngle));
    }
    
    // Render the model
    VertexConsumer vc = buffer.getBuffer(RenderType.entityCutout(getTextureLocation(entity)));
    // 0xFFFFFFFF is an opaque white tint, so the texture's colours are drawn unchanged; NO_OVERLAY
    // means no damage overlay is applied.
    model.renderToBuffer(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
    
    // Restores the matrix pushed at the start, so the rotations do not accumulate across frames or
    // entities.
    poseStack.popPose();
  }
}
