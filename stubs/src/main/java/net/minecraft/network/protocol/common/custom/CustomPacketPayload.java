// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    public static class Type {
    }
}
