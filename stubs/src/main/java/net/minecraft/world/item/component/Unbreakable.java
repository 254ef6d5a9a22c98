// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.item.component;

/** Marks a stack as never taking durability damage. */
public record Unbreakable(boolean showInTooltip) {
}
