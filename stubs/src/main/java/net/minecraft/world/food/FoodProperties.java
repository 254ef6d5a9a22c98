// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.food;

/** What eating an item gives: hunger points and saturation. */
public record FoodProperties(int nutrition, float saturation) {
}
