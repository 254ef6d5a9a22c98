// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.particle;

public interface ParticleProvider<T> {
}
