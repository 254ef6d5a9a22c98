package com.renribex.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;

/**
 * Places one configured block at the origin; any failed check returns false with the world
 * unchanged.
 */
public class AirSporeFeature extends Feature<SimpleBlockConfiguration> {

    /** Only spawn air spores at Y ≤ 30. */
    private static final int MAX_SPAWN_Y = 30;

    public AirSporeFeature() {
        super(SimpleBlockConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<SimpleBlockConfiguration> context) {
        BlockPos pos = context.origin();
        WorldGenLevel level = context.level();

        // Only spawn at or below the maximum height
        if (pos.getY() > MAX_SPAWN_Y) return false;

        // Must be placed in air
        if (!level.getBlockState(pos).isAir()) return false;

        // Must rest on a non-air block
        if (level.getBlockState(pos.below()).isAir()) return false;

        // Block below must not be a fluid source
        BlockState below = level.getBlockState(pos.below());
        if (below.getFluidState().isSource()) return false;

        // The provider is resolved per placement, since its state may depend on the random source
        // and position.
        BlockState toPlace = context.config().toPlace().getState(context.random(), pos);
        // Flag 3 both triggers a block update and sends the change to clients.
        level.setBlock(pos, toPlace, 3);
        return true;
    }
}
