// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A mob spawner's block entity (no spawner block exists in the stand-in world unless one is placed). */
public class SpawnerBlockEntity extends BlockEntity {
    private static final BlockEntityType<SpawnerBlockEntity> TYPE = new BlockEntityType<>(SpawnerBlockEntity::new, Set.of());

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }
}
