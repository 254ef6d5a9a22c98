// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    void setGameTime(long time);

    void setDayTime(long time);

    void setRaining(boolean raining);

    void setThundering(boolean thundering);
}
