// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.levelgen.structure;

/** A kind of structure (a value of the worldgen/structure registry). */
public class Structure {
}
