// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen<T> {
}
