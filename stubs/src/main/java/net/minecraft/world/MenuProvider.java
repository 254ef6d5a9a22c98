// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** What player.openMenu opens: a titled menu factory. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
