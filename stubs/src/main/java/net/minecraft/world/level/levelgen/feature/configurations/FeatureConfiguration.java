// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
