// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.fml.config;

public class ModConfig {
    public static class Type {
    }
}
