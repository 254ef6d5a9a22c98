// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.levelgen.feature.stateproviders;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Chooses the state to place at a position. */
public abstract class BlockStateProvider {
    public abstract BlockState getState(RandomSource random, BlockPos pos);

    /** Always the block's default state. */
    public static BlockStateProvider simple(Block block) {
        BlockState state = block.defaultBlockState();
        return new BlockStateProvider() {
            @Override
            public BlockState getState(RandomSource random, BlockPos pos) {
                return state;
            }
        };
    }
}
