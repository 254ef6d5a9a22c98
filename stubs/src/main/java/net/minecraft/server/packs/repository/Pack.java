// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.server.packs.repository;

public class Pack {
    public static class Metadata {
    }
    public static class Position {
    }
    public static class ResourcesSupplier {
    }
}
