// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.core.particles;

/** What a particle is made of (drawing is a no-op here). */
public interface ParticleOptions {
    ParticleType<?> getType();
}
