// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.neoforge.event.entity.living;

public class MobDespawnEvent {
    public static class Result {
    }
}
