/*
 * Draws mortar bombs with a baked layer model instead of GeckoLib. It lifts the model, turns it to
 * the entity's yaw, lays it flat once grounded, then emits cutout geometry at the given light.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.renribex.entity.OrcMortarBombEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class OrcMortarBombRenderer extends EntityRenderer<OrcMortarBombEntity> {

    private final OrcMortarBombModel<OrcMortarBombEntity> model;

    public OrcMortarBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The layer location must already have a registered layer definition when renderers are
        // created, or bakeLayer has nothing to bake.
        this.model = new OrcMortarBombModel<>(
                context.bakeLayer(OrcMortarBombModel.LAYER_LOCATION));
    }

    @Override
    public void render(OrcMortarBombEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();

        // Push up so the model sits above the entity's feet-center pivot
        poseStack.translate(0.0, 0.56, 0.0);

        // 180 minus yaw turns the model to match the entity's heading; for example, a yaw of 90
        // gives a 90-degree turn about the vertical axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - entityYaw));
        if (entity.isGrounded()) {
            // Landed — pitch the bomb over so it lies flat
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.0f));
        }

        // A white tint of 0xFFFFFFFF leaves the texture colours unchanged, and NO_OVERLAY skips
        // the hurt tint.
        model.renderToBuffer(poseStack,
                buffer.getBuffer(RenderType.entityCutout(getTextureLocation(entity))),
                packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

        // Pops the pose pushed at entry, so the lift and rotations do not carry into later
        // entities.
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(OrcMortarBombEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "textures/entity/orc_mortar_bomb.png");
    }
}
