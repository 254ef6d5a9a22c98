// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.pathfinder;

/** What a path node stands on or in. */
public enum PathType {
    BLOCKED,
    WALKABLE,
    WATER,
    FENCE,
    WALKABLE_DOOR,
    DOOR_OPEN,
    DOOR_WOOD_CLOSED
}
