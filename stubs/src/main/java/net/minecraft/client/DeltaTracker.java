// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** A tracker at the start of a tick (partial tick 1). */
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
