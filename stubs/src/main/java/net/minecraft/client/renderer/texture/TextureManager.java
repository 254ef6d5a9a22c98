// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.renderer.texture;

/** Loads no textures. */
public class TextureManager {
}
