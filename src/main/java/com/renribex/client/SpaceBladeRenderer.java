/*
 * Draws the flying blade as the spatial energy sword item, oriented along its flight vector
 * instead of the entity yaw. The item is rendered twice with the same transforms: once with world
 * light and once through a wrapped buffer that forces a full-bright eyes layer, so it glows. The
 * item stack and the glow render type are created lazily and shared by all renderer instances.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renribex.ModItems;
import com.renribex.entity.SpaceBladeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class SpaceBladeRenderer extends EntityRenderer<SpaceBladeEntity> {
  private static final float SCALE = 1.4F;
  private static final float TEXTURE_TILT = 45F;
  private static final ResourceLocation BLADE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
      "renribex",
      "textures/item/spatial_energy_sword.png");
  /**
   * Both caches are static and shared by every instance; they stay null until the first call to
   * their getters.
   */
  private static ItemStack bladeStack;
  private static RenderType eyesType;

  public SpaceBladeRenderer(EntityRendererProvider.Context context) {
    super(context);
  }

  private static ItemStack bladeStack() {
    if (bladeStack == null)
      bladeStack = new ItemStack(ModItems.SPATIAL_ENERGY_SWORD.get());
    return bladeStack;
  }

  private static RenderType eyesType() {
    if (eyesType == null)
      eyesType = RenderType.eyes(BLADE_TEXTURE);
    return eyesType;
  }

  @Override
  public void render(SpaceBladeEntity entity, float entityYaw, float partialTick,
      PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    Minecraft minecraft = Minecraft.getInstance();
    // Nothing is drawn while no client level is loaded, because renderStatic needs the level.
    if (minecraft.level == null)
      return;

    Vec3 dir = entity.getFlightDir();
    // Yaw and pitch are in degrees from the flight vector: dir (1, 0, 0) gives yaw atan2(-1, 0) =
    // -90, and straight up (0, 1, 0) gives pitch -atan2(1, 0) = -90.
    float yaw = (float) (Mth.atan2(-dir.x, dir.z) * (180.0 / Math.PI));
    float pitch = (float) (-Mth.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z))
        * (180.0 / Math.PI));

    poseStack.pushPose();
    poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
    poseStack.mulPose(Axis.XP.rotationDegrees(pitch));

    // These fixed turns re-orient the item's ground-display pose inside the flight frame; their
    // order matters, because each one rotates within the frame left by the one before.
    poseStack.mulPose(Axis.XP.rotationDegrees(90F));
    poseStack.mulPose(Axis.YP.rotationDegrees(90F));
    poseStack.mulPose(Axis.ZP.rotationDegrees(TEXTURE_TILT));
    poseStack.scale(SCALE, SCALE, SCALE);
    minecraft.getItemRenderer().renderStatic(
        bladeStack(),
        ItemDisplayContext.GROUND,
        packedLight,
        OverlayTexture.NO_OVERLAY,
        poseStack,
        buffer,
        minecraft.level,
        entity.getId());
    // This wrapper ignores whatever render type the item renderer asks for and always returns the
    // eyes buffer for BLADE_TEXTURE, so the second pass redraws the same geometry as an emissive
    // layer at 15728880 light.
    MultiBufferSource emissive = new MultiBufferSource() {
      @Override
      public VertexConsumer getBuffer(RenderType renderType) {
        return buffer.getBuffer(eyesType());
      }
    };
    minecraft.getItemRenderer().renderStatic(
        bladeStack(),
        ItemDisplayContext.GROUND,
        15728880,
        OverlayTexture.NO_OVERLAY,
        poseStack,
        emissive,
        minecraft.level,
        entity.getId());
    // Matches the single push above, so none of these transforms carry over into entities drawn
    // later.
    poseStack.popPose();
  }

  @Override
  public ResourceLocation getTextureLocation(SpaceBladeEntity entity) {
    return BLADE_TEXTURE;
  }
}
