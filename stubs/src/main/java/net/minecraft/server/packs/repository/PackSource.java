// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.server.packs.repository;

/** Where a pack came from. */
public interface PackSource {
    PackSource DEFAULT = new PackSource() {
    };
}
