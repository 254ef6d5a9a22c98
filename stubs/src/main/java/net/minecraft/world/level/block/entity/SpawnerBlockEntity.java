// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/** A mob spawner's block entity: with a player within 16 blocks it spawns its mob now and then. */
public class SpawnerBlockEntity extends BlockEntity {
    private static final BlockEntityType<SpawnerBlockEntity> TYPE = new BlockEntityType<>(SpawnerBlockEntity::new, Set.of());
    private EntityType<?> entityType;
    private int spawnDelay = 20;

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public void setEntityId(EntityType<?> type, RandomSource random) {
        this.entityType = type;
    }

    /**
     * After its delay (20 ticks, then 200-799), up to 4 mobs within 4 blocks. Each mob's position
     * check is posted first (MobSpawnEvent.PositionCheck, SPAWNER), and FAIL refuses that mob.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SpawnerBlockEntity spawner) {
        if (spawner.entityType == null || !(level instanceof ServerLevel sl)) return;
        if (sl.players().stream().noneMatch(p -> p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 256)) return;
        if (spawner.spawnDelay-- > 0) return;
        spawner.spawnDelay = 200 + level.random.nextInt(600);
        for (int i = 0; i < 4; i++) {
            Entity e = spawner.entityType.create(level);
            if (e == null) return;
            e.moveTo(pos.getX() + 0.5 + (level.random.nextDouble() - level.random.nextDouble()) * 4, pos.getY(),
                    pos.getZ() + 0.5 + (level.random.nextDouble() - level.random.nextDouble()) * 4, level.random.nextFloat() * 360, 0);
            if (e instanceof Mob mob) {
                if (NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, sl, MobSpawnType.SPAWNER)).getResult()
                        == MobSpawnEvent.PositionCheck.Result.FAIL) continue;
                mob.finalizeSpawn(sl, sl.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.SPAWNER, null);
            }
            level.addFreshEntity(e);
        }
    }
}
