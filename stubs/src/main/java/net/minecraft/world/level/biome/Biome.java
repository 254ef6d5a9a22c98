// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.biome;

public class Biome {
    public static class Precipitation {
    }
}
