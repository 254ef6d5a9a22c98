// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/** An enchantment kind: its name and highest level. */
public record Enchantment(Component description, int maxLevel) {
}
