// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;

/** A level's clock, weather, difficulty and spawn point. */
public interface LevelData {
    BlockPos getSpawnPos();

    long getGameTime();

    long getDayTime();

    boolean isRaining();

    boolean isThundering();

    Difficulty getDifficulty();
}
