// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * All registries by key. The stand-in has one set for the whole process (built-in and
 * data-driven alike), so a level, the server and DeferredRegister all see the same ones.
 */
public final class RegistryAccess {
    private static final RegistryAccess HOST = new RegistryAccess();

    private final Map<ResourceLocation, Registry<?>> registries = new ConcurrentHashMap<>();

    private RegistryAccess() {
    }

    /** Host hook: the process-wide registries. */
    public static RegistryAccess host() {
        return HOST;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) registries.computeIfAbsent(key.location(), k -> new Registry(key));
    }
}
