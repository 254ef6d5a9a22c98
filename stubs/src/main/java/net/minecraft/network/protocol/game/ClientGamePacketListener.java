// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
