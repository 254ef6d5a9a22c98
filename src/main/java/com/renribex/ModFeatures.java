package com.renribex;

import com.renribex.worldgen.AirSporeFeature;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers this mod's world-gen features under the "renribex" namespace. AIR_SPORE only
 * resolves after FEATURES is attached to the mod event bus.
 */
public class ModFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(
            ForgeRegistries.FEATURES, "renribex");

    public static final RegistryObject<AirSporeFeature> AIR_SPORE =
            FEATURES.register("air_spore", AirSporeFeature::new);
}
