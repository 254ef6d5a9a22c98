// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.api.distmarker;

public class Dist {
}
