// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity;

/** Data shared by the mobs of one spawned group. */
public interface SpawnGroupData {
}
