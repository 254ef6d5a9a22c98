// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
