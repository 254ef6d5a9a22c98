/*
 * Draws each torpedo entity with the baked OrcTorpedoModel, lifting it 1.5 blocks and turning it
 * to the entity's yaw before emitting cutout geometry with the mod texture.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renribex.entity.OrcTorpedoEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

// ====== Torpedo Renderer ======
public class OrcTorpedoRenderer extends EntityRenderer<OrcTorpedoEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "renribex", "textures/entity/orc_torpedo.png");
    private final OrcTorpedoModel<OrcTorpedoEntity> model;

    public OrcTorpedoRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new OrcTorpedoModel<>(context.bakeLayer(OrcTorpedoModel.LAYER_LOCATION));
    }

    @Override
    public void render(OrcTorpedoEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // The push/pop pair keeps this translate and rotation from leaking into whatever is drawn
        // after this entity.
        poseStack.pushPose();

        // Raise the model and turn it to face the entity's yaw.
        poseStack.translate(0.0, 1.5, 0.0);
        // Yaw 0 gives a 180-degree turn and yaw 90 gives 90 degrees, so the model turns opposite
        // to increasing yaw.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - entityYaw));

        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutout(getTextureLocation(entity)));
        // NO_OVERLAY skips the hurt-flash overlay, and 0xFFFFFFFF is opaque white, leaving the
        // texture colours unchanged.
        this.model.renderToBuffer(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(OrcTorpedoEntity entity) {
        return TEXTURE;
    }
}
