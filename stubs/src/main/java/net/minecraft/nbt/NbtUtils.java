// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.nbt;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static Tag writeBlockPos(BlockPos pos) {
        return new ValueTag(Tag.TAG_INT_ARRAY, new int[] {pos.getX(), pos.getY(), pos.getZ()});
    }

    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] a = tag.getIntArray(key);
        return a.length == 3 ? Optional.of(new BlockPos(a[0], a[1], a[2])) : Optional.empty();
    }

    /** The block's id under "Name" (the stand-in keeps no state properties here). */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        tag.putString("Name", id == null ? "minecraft:air" : id.toString());
        return tag;
    }

    /**
     * Any Properties compound in the tag is ignored here, unlike the game, which applies its
     * values to the default state.
     */
    public static BlockState readBlockState(HolderLookup<Block> blocks, CompoundTag tag) {
        ResourceLocation id = tag.contains("Name", Tag.TAG_STRING) ? ResourceLocation.tryParse(tag.getString("Name")) : null;
        if (id == null) return Blocks.AIR.defaultBlockState();
        return blocks.get(ResourceKey.create(Registries.BLOCK, id))
                .map(h -> h.value().defaultBlockState())
                .orElse(Blocks.AIR.defaultBlockState());
    }
}
