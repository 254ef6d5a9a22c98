/*
 * Draws a BlockSmashEntity as a spinning cluster of copies of one block state, using the vanilla
 * block renderer for each cell. The cell offsets and the height, width and depth come from
 * BlockSmashEntity. They depend only on the block count and are computed once per count into
 * static caches shared by all renders. Each frame the cluster sinks by its embed progress, spins
 * about its own mid-height, and places each cell relative to a horizontally centred footprint.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.renribex.entity.BlockSmashEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Renders the block cluster using vanilla block rendering so meshers,
 * transparency, fences, doors, and glass all match world block textures.
 */
@OnlyIn(Dist.CLIENT)
public class BlockSmashRenderer extends EntityRenderer<BlockSmashEntity> {

    /**
     * Spin rates are degrees per tick. After 20 ticks the cluster has turned 90 degrees about Y
     * and 60 degrees about X.
     */
    private static final float SPIN_YAW_DEGREES = 4.5f;
    private static final float SPIN_PITCH_DEGREES = 3.0f;
    /**
     * Scales the sink depth. At 1.0, full embed progress lowers the cluster by its whole height.
     */
    private static final float SINK_HEIGHT_RATIO = 1.0f;
    /** Packed dimensions per block count. */
    private static final java.util.Map<Integer, int[]> DIM_CACHE = new java.util.HashMap<>();
    /**
     * Cell offsets per block count, filled lazily like DIM_CACHE. Neither map ever has entries
     * removed.
     */
    private static final java.util.Map<Integer, java.util.List<BlockPos>> CELL_CACHE = new java.util.HashMap<>();
    /** Placeholder texture; unused by actual rendering. */
    private static final ResourceLocation PLACEHOLDER =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/stone.png");

    public BlockSmashRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5f;
        this.shadowStrength = 0.5f;
    }

    @Override
    public ResourceLocation getTextureLocation(BlockSmashEntity entity) {
        return PLACEHOLDER;
    }

    private static java.util.List<BlockPos> cellsFor(int size) {
        // computeIfAbsent calls clusterCells only the first time a given size is requested.
        return CELL_CACHE.computeIfAbsent(size, BlockSmashEntity::clusterCells);
    }

    private static int[] dimsFor(int size) {
        // render reads the cached array as height, width and depth, in that order.
        return DIM_CACHE.computeIfAbsent(size, BlockSmashEntity::packDims);
    }

    @Override
    public void render(BlockSmashEntity entity, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffer, int packedLight) {
        BlockState state = entity.getBlockState();
        // A null or air state has nothing to draw, so the frame is skipped before any pose change.
        if (state == null || state.isAir()) {
            return;
        }

        int light = getPackedLightCoords(entity, partialTick);
        // Adding the partial tick keeps the spin angle smooth between game ticks.
        float t = entity.tickCount + partialTick;
        int[] dims = dimsFor(entity.getBlockCount());
        final int bbH = dims[0];
        final int bbW = dims[1];
        final int bbD = dims[2];
        // For example, progress 0.5 with a height of 4 sinks the cluster by 2 blocks.
        final float sinkOffset = entity.getEmbedProgress() * bbH * SINK_HEIGHT_RATIO;
        List<BlockPos> cells = cellsFor(entity.getBlockCount());

        // Broad footprint keeps the shadow visible and large.
        shadowRadius = Math.max(bbW, bbD) * 0.42f;

        BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
        pose.pushPose();
        // The sink is applied first. The lift, the two rotations and the drop that follow make the
        // cluster spin about its mid-height rather than its base.
        pose.translate(0.0, -sinkOffset, 0.0);
        pose.translate(0.0, bbH * 0.5, 0.0);
        pose.mulPose(Axis.YP.rotationDegrees(t * SPIN_YAW_DEGREES));
        pose.mulPose(Axis.XP.rotationDegrees(t * SPIN_PITCH_DEGREES));
        pose.translate(0.0, -bbH * 0.5, 0.0);
        for (BlockPos cell : cells) {
            pose.pushPose();
            // Subtracting half the width and depth centres the footprint on the entity
            // horizontally. Y is left unchanged because the height centring was done around the
            // rotation.
            pose.translate(
                    cell.getX() - bbW * 0.5,
                    cell.getY(),
                    cell.getZ() - bbD * 0.5);
            blocks.renderSingleBlock(state, pose, buffer, light, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        pose.popPose();

    }

}
