// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
}
