// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks the mod names, registered under minecraft:<name>. */
public class Blocks {
    public static final Block AIR = register("air", new Block(props().noCollission().air()));
    public static final Block STONE = register("stone", new Block(props().strength(1.5f, 6.0f)));
    public static final Block DIRT = register("dirt", new Block(props().strength(0.5f)));
    public static final Block GRAVEL = register("gravel", new Block(props().strength(0.6f)));
    public static final Block GLASS = register("glass", new Block(props().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    /** Melts back to water when its scheduled tick comes. */
    public static final Block FROSTED_ICE = register("frosted_ice", new Block(props().strength(0.5f).sound(SoundType.GLASS).noOcclusion()) {
        // Vanilla frosted ice melts in stages by age and light, but here any scheduled tick turns
        // it straight to water.
        @Override
        protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            level.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
        }
    });
    public static final Block SPAWNER = register("spawner", new SpawnerBlock(props().strength(5.0f)));
    /**
     * Campfire and banner are plain blocks here with no states of their own, unlike vanilla's own
     * campfire and banner classes.
     */
    public static final Block CAMPFIRE = register("campfire", new Block(props().strength(2.0f).sound(SoundType.WOOD).noOcclusion()));
    public static final Block BLACK_BANNER = register("black_banner", new Block(props().strength(1.0f).sound(SoundType.WOOD).noCollission()));
    /** A signal source: full redstone power to each neighbour (Level.getBestNeighborSignal). */
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(props().strength(5.0f, 6.0f)));
    /**
     * Water is a plain block with a fixed fluid state here, and it never flows.
     */
    public static final Block WATER = register("water", new Block(props().strength(100.0f).noCollission()) {
        @Override
        protected FluidState getFluidState(BlockState state) {
            return Fluids.WATER.defaultFluidState();
        }
    });

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of();
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
