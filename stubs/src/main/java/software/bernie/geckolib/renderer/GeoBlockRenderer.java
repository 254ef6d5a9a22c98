// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.entity.BlockEntity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;

public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements GeoRenderer<T>, BlockEntityRenderer<T> {
    protected final GeoModel<T> model;
    protected T animatable;

    public GeoBlockRenderer(GeoModel<T> model) {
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

    /**
     * Empty in this stub, so the model is never turned unless a subclass overrides this;
     * GeckoLib's own rotateBlock turns the pose to match the given facing.
     */
    protected void rotateBlock(Direction facing, PoseStack poseStack) {
    }

    /** The block's horizontal facing, NORTH when it has none. */
    protected Direction getFacing(T blockEntity) {
        // Only HORIZONTAL_FACING is read here, while GeckoLib also tries a full FACING property
        // before falling back to NORTH.
        try {
            return blockEntity.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        } catch (IllegalArgumentException noFacing) {
            return Direction.NORTH;
        }
    }

    @Override
    public void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        this.animatable = blockEntity;
        model.handleAnimations(blockEntity, blockEntity.getBlockPos().asLong(),
                new AnimationState<>(blockEntity, 0, 0, partialTick, false));
        defaultRender(poseStack, blockEntity, bufferSource, partialTick, packedLight, packedOverlay, 1, 1);
    }

    /** The model is placed on the block here, after preRender: moved to the block's centre, then turned to its facing. */
    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        if (!isReRender) {
            poseStack.translate(0.5, 0, 0.5);
            rotateBlock(getFacing(animatable), poseStack);
        }
        GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, colour);
        poseStack.popPose();
    }
}
