// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.damagesource;

/** A damage kind, as read from data/<ns>/damage_type/<name>.json. */
public record DamageType(String msgId, float exhaustion) {
}
