// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected T animatable;
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public T getAnimatable() {
        return animatable;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return GeoRenderer.super.getTextureLocation(animatable);
    }

    public float getMotionAnimThreshold(T animatable) {
        return 0.015f;
    }

    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw,
            float partialTick, float netHeadYaw) {
        // Only the yaw turn is applied, while GeckoLib also handles the death and sleeping poses
        // of living entities here.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - rotationYaw));
    }

    /** Runs the animatable's controllers for this frame, then the (drawing-free) model pass. */
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        Vec3 motion = entity.getDeltaMovement();
        float speed = (float) Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        boolean moving = speed > getMotionAnimThreshold(entity);
        // The limb swing is the entity's age, and its amount is four times the horizontal speed
        // capped at 1 (speed 0.1 gives 0.4); GeckoLib reads a living entity's walk animation
        // instead.
        model.handleAnimations(entity, entity.getId(),
                new AnimationState<>(entity, entity.tickCount + partialTick, Math.min(speed * 4, 1f), partialTick, moving));
        poseStack.pushPose();
        applyRotations(entity, poseStack, entity.tickCount + partialTick, entityYaw, partialTick, 0);
        defaultRender(poseStack, entity, bufferSource, partialTick, packedLight, OverlayTexture.NO_OVERLAY,
                scaleWidth, scaleHeight);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
