// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.util.datafix;

/** Which data fixer applies to saved data (the stand-in upgrades nothing). */
public enum DataFixTypes {
    LEVEL
}
