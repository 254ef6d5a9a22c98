// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/** The render pipeline GeckoLib renderers share: pose maths and animation run, nothing is drawn. */
public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    T getAnimatable();

    default ResourceLocation getTextureLocation(T animatable) {
        return getGeoModel().getTextureResource(animatable);
    }

    default RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource,
            float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }

    default void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
            VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
            int colour) {
    }

    default void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack, T animatable,
            BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay) {
        if (widthScale != 1 || heightScale != 1) poseStack.scale(widthScale, heightScale, widthScale);
    }

    default void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {
        // GeckoLib's actuallyRender runs the model's animation handling on a first pass; in this
        // stub, each renderer's render method does that before this pass.
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender,
                    partialTick, packedLight, packedOverlay, colour);
        }
    }

    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {
        // GeckoLib applies the bone's animated transforms and renders its cubes between this push
        // and pop, but this stub only pushes and pops the stack.
        poseStack.pushPose();
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender,
                    partialTick, packedLight, packedOverlay, colour);
        }
        poseStack.popPose();
    }

    /** Renders the model once more (e.g. a tinted copy) at the current pose. */
    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
            RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay,
            int colour) {
        poseStack.pushPose();
        preRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay,
                colour);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick,
                packedLight, packedOverlay, colour);
        poseStack.popPose();
    }

    /** The common pass: pre-render, scale, bones. */
    default void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource,
            float partialTick, int packedLight, int packedOverlay, float widthScale, float heightScale) {
        // Unlike GeckoLib's defaultRender, this pass has no render layers and no postRender step.
        GeoModel<T> geoModel = getGeoModel();
        BakedGeoModel model = geoModel.getBakedModel(geoModel.getModelResource(animatable));
        ResourceLocation texture = getTextureLocation(animatable);
        RenderType renderType = getRenderType(animatable, texture, bufferSource, partialTick);
        VertexConsumer buffer = renderType == null ? null : bufferSource.getBuffer(renderType);
        poseStack.pushPose();
        preRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, -1);
        scaleModelForRender(widthScale, heightScale, poseStack, animatable, model, false, partialTick, packedLight,
                packedOverlay);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick,
                packedLight, packedOverlay, -1);
        poseStack.popPose();
    }
}
