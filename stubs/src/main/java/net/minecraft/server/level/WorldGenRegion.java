// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * The level a feature writes into while its chunk generates. A block put here runs no onRemove or
 * onPlace; the chunk is loaded at once, so a new block entity joins the level (onLoad).
 */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) {
        this.level = level;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return level.setBlock(pos, state, false);
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public int getRawBrightness(BlockPos pos, int amount) {
        return level.getRawBrightness(pos, amount);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return level.getFluidState(pos);
    }
}
