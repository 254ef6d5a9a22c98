// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.gui.narration;

/** Receives narration; the stand-in narrates nothing. */
public interface NarrationElementOutput {
}
