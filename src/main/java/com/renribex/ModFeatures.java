package com.renribex;

import com.renribex.worldgen.AirSporeFeature;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers this mod's world-gen features under the "renribex" namespace. AIR_SPORE only
 * resolves after FEATURES is attached to the mod event bus.
 */
public class ModFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(
            Registries.FEATURE, "renribex");

    public static final DeferredHolder<Feature<?>, AirSporeFeature> AIR_SPORE =
            FEATURES.register("air_spore", AirSporeFeature::new);
}
