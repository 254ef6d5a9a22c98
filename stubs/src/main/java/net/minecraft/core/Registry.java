// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A map-backed registry: id <-> value, with one Holder.Reference per id. Values come from
 * register (DeferredRegister when the registry event is posted) or, for data-driven registries,
 * from a loader the host installs (e.g. reading data JSON), asked on a miss.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private Function<ResourceLocation, T> loader;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Host hook: fills a data-driven registry on demand (returns null when there is no data). */
    public void setLoader(Function<ResourceLocation, T> loader) {
        this.loader = loader;
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        return register(ResourceKey.create(key, id), value);
    }

    /**
     * There is no frozen check here, so registering works at any time; the game's registries throw
     * once frozen.
     */
    public <V extends T> V register(ResourceKey<T> id, V value) {
        Holder.Reference<T> ref = byId.get(id.location());
        if (ref != null && byValue.containsKey(ref.value())) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        if (ref == null) {
            ref = new Holder.Reference<>(id, value);
            byId.put(id.location(), ref);
        } else {
            ref.bind(value);
        }
        byValue.put(value, id.location());
        return value;
    }

    private Holder.Reference<T> lookup(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        if (ref == null && loader != null) {
            T value = loader.apply(id);
            if (value != null) {
                register(id, value);
                ref = byId.get(id);
            }
        }
        return ref;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : lookup(id);
        return ref == null ? null : ref.value();
    }

    public T get(ResourceKey<T> id) {
        return id == null ? null : get(id.location());
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    public boolean containsKey(ResourceLocation id) {
        return lookup(id) != null;
    }

    /**
     * Returns the live key view, which allows removal, unlike the game's unmodifiable set.
     */
    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> id) {
        return Optional.ofNullable(lookup(id.location()));
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> id) {
        return getHolder(id).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + id));
    }

    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Holder.direct(value) : byId.get(id);
    }

    public HolderLookup<T> asLookup() {
        return this::getHolder;
    }

    @Override
    public Iterator<T> iterator() {
        ArrayList<T> values = new ArrayList<>();
        for (Holder.Reference<T> ref : byId.values()) {
            if (byValue.containsKey(ref.value())) values.add(ref.value());
        }
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
