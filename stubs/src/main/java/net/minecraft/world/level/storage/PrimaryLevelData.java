// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;

/** The plain, in-memory level data of the stand-in world. */
public class PrimaryLevelData implements ServerLevelData {
    private final BlockPos spawnPos;
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    /**
     * Fixed at NORMAL with no setter in this stub; the real class takes difficulty from the world
     * settings and can change it.
     */
    private Difficulty difficulty = Difficulty.NORMAL;

    public PrimaryLevelData(BlockPos spawnPos) {
        this.spawnPos = spawnPos;
    }

    @Override
    public BlockPos getSpawnPos() {
        return spawnPos;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public void setGameTime(long time) {
        this.gameTime = time;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    @Override
    public void setDayTime(long time) {
        this.dayTime = time;
    }

    @Override
    public boolean isRaining() {
        return raining;
    }

    @Override
    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }
}
