// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.neoforge.event.level;

public class BlockEvent {
    public static class EntityPlaceEvent {
    }
}
