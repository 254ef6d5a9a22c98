/*
 * Draws a melee orc through GeckoLib, then records and draws its dodge trail, only on the first
 * pass of each frame. The type bound makes every rendered entity an OrcBaseEntity, a MeleeOrcMob
 * and a GeoEntity, which is what lets afterimage and afterimageSerial be called on it directly.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.entity.MeleeOrcMob;
import com.renribex.entity.OrcBaseEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Base of the melee orc renderers: draws the model, then its dodge trail ({@link DodgeAfterimage}).
 */
public abstract class MeleeOrcGeoRenderer<T extends OrcBaseEntity & MeleeOrcMob & GeoEntity>
        extends GeoEntityRenderer<T> {

    protected MeleeOrcGeoRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context, model);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                               MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                               float partialTick, int packedLight, int packedOverlay, int colour) {
        // The live body is drawn first, so the trail is drawn after it in the same frame.
        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, colour);
        // The trail's copies come back through reRender; they must not draw a trail of their own.
        if (isReRender) return;
        DodgeAfterimage trail = animatable.afterimage();
        // Capture runs before render, so the pose of this frame at this partial tick is in the
        // trail when it is drawn.
        trail.capture(animatable, partialTick, animatable.afterimageSerial());
        // Passing this renderer and the baked model makes the copies draw through this same
        // pipeline, which is why they come back into actuallyRender with isReRender set.
        DodgeAfterimage.render(this, model, poseStack, bufferSource, animatable, trail, animatable, partialTick,
                packedLight, packedOverlay, getTextureLocation(animatable), 1f, 1f, colour);
    }
}
