// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
