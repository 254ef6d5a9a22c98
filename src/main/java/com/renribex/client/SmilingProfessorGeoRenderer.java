/*
 * Renders the professor through GeckoLib with its variant texture, scales the pose by the entity's
 * own model scale and holds a fixed yaw while it sleeps. One named bone is drawn a second time
 * through an emissive eyes layer at full light, so that part glows in the dark.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.entity.SmilingProfessorEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SmilingProfessorGeoRenderer extends GeoEntityRenderer<SmilingProfessorEntity> {

  public SmilingProfessorGeoRenderer(EntityRendererProvider.Context context) {
    super(context, new SmilingProfessorGeoModel());
    this.shadowRadius = 0.5f;
  }

  /**
   * Returns the same variant texture that SmilingProfessorGeoModel reports, so the renderer's
   * render type and the model use one texture.
   */
  @Override
  public ResourceLocation getTextureLocation(SmilingProfessorEntity entity) {
    return ProfessorModelSelection.getVariant(entity).textureLoc();
  }

  /**
   * GeckoLib treats movement below this threshold as standing still, so with 0.01 even very slow
   * movement counts as moving.
   */
  @Override
  public float getMotionAnimThreshold(SmilingProfessorEntity animatable) {
    return 0.01f;
  }

  @Override
  protected void applyRotations(SmilingProfessorEntity entity, PoseStack poseStack,
      float ageInTicks, float rotationYaw, float partialTick, float netHeadYaw) {
    // The scale is applied before delegating, so it affects every later rotation and every bone
    // drawn in this pass; a scale of 1 leaves the model unchanged.
    float s = entity.getModelScale();
    poseStack.scale(s, s, s);
    // While asleep the body uses the stored sleep yaw instead of the live rotation, which keeps
    // its facing fixed.
    float yaw = entity.isSleeping() ? entity.getSleepYaw() : rotationYaw;
    super.applyRotations(entity, poseStack, ageInTicks, yaw, partialTick, netHeadYaw);
  }

  private static final ResourceLocation CUBE_EMISSIVE = ResourceLocation.fromNamespaceAndPath("renribex",
      "textures/entity/smiling_professor_cube_emissive.png");

  @Override
  public void renderRecursively(PoseStack poseStack, SmilingProfessorEntity animatable,
      GeoBone bone, RenderType renderType, MultiBufferSource bufferSource,
      VertexConsumer buffer, boolean isReRender, float partialTick,
      int packedLight, int packedOverlay, int colorTint) {
    // This bone is drawn twice: first normally with scene light, then with the cube's emissive
    // texture in an eyes render type at 15728880, the value of LightTexture.FULL_BRIGHT, so
    // darkness does not dim the glow. Because renderRecursively also descends into child bones,
    // those children are drawn twice as well. The return stops a third, plain draw.
    if (bone.getName().equals("神秘魔方")) {
      super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource,
          buffer, isReRender, partialTick, packedLight, packedOverlay, colorTint);
      RenderType glow = RenderType.eyes(CUBE_EMISSIVE);
      VertexConsumer glowBuffer = bufferSource.getBuffer(glow);
      super.renderRecursively(poseStack, animatable, bone, glow, bufferSource,
          glowBuffer, isReRender, partialTick, 15728880, packedOverlay, colorTint);
      return;
    }
    super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource,
        buffer, isReRender, partialTick, packedLight, packedOverlay, colorTint);
  }
}
