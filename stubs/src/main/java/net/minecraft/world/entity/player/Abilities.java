// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.player;

/** What a player may do (set from the game mode). */
public class Abilities {
    public boolean instabuild;
    /** Creative and spectator players take no damage that invulnerability can stop. */
    public boolean invulnerable;
}
