/*
 * Registers six plain particle types that carry no extra data, each created when the particle-type
 * registry fires.
 */
package com.renribex;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {
    /**
     * Uses the registry key from Registries rather than a BuiltInRegistries instance, as the other
     * registers do. Both forms produce the same kind of deferred register.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, RenriBexMod.MODID);

    /**
     * The false argument leaves each type subject to the client's particle limits and distance
     * culling instead of always being shown.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPACE_GLOW =
            PARTICLE_TYPES.register("space_glow", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPACE_GLOW_RISE =
            PARTICLE_TYPES.register("space_glow_rise", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPACE_GLOW_SHELL =
            PARTICLE_TYPES.register("space_glow_shell", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPACE_GLOW_VEIL =
            PARTICLE_TYPES.register("space_glow_veil", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPACE_TRAIL =
            PARTICLE_TYPES.register("space_trail", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPACE_DARK =
            PARTICLE_TYPES.register("space_dark", () -> new SimpleParticleType(false));
}
