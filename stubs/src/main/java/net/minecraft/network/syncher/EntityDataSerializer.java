// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.network.syncher;

/** The kind of a synched value; copy keeps a mutable value from being shared. */
public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
