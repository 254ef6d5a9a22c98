// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

/** The slots of a crafting grid. */
public interface CraftingContainer extends Container {
}
