// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.network.syncher;

/** The key of one synched value; each defineId makes a new one. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    @Override
    public boolean equals(Object o) { return this == o; }

    @Override
    public int hashCode() { return id; }
}
