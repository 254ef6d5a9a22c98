// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.item;

/** Where an item is being drawn. Drawing does nothing here. */
public enum ItemDisplayContext {
    GROUND
}
