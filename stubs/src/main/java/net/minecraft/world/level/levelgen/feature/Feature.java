// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** A world-gen feature; place puts it into the level at the context's origin. */
public abstract class Feature<FC extends FeatureConfiguration> {
    /**
     * The config codec (DataFixerUpper's Codec, which no registry serves) is taken and not used:
     * the stand-in builds configs in code.
     */
    public Feature(Object codec) {
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);
}
