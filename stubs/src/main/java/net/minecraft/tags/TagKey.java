// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A named set of registry ids. Its members load, on first use, from every
 * data/<ns>/tags/<registry>/<name>.json on the classpath (nested "#tag" entries included),
 * so a missing data file leaves the tag empty, as in the game.
 */
public final class TagKey<T> {
    private static final Map<String, TagKey<?>> VALUES = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    /**
     * Filled once on the first contains and never refreshed, unlike the game, which binds tag
     * contents to registry holders at each data load and rebinds them on reload.
     */
    private volatile Set<ResourceLocation> members;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (TagKey<T>) VALUES.computeIfAbsent(registry.location() + " / " + location, k -> new TagKey<>(registry, location));
    }

    /** Host hook: whether the registry id is a member of this tag. */
    public boolean contains(ResourceLocation id) {
        Set<ResourceLocation> m = members;
        if (m == null) {
            m = new HashSet<>();
            collect(dir(), location, m, new HashSet<>());
            members = m;
        }
        return m.contains(id);
    }

    private String dir() {
        ResourceLocation r = registry.location();
        return r.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE) ? r.getPath() : r.getNamespace() + "/" + r.getPath();
    }

    private static void collect(String dir, ResourceLocation tag, Set<ResourceLocation> out, Set<ResourceLocation> seen) {
        if (!seen.add(tag)) return;
        String path = "data/" + tag.getNamespace() + "/tags/" + dir + "/" + tag.getPath() + ".json";
        Set<String> entries = new LinkedHashSet<>();
        try {
            ClassLoader cl = TagKey.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        // The object form's "required" flag is ignored here, so an optional entry
                        // is still kept as a member, while the game drops an optional entry whose
                        // id or tag is absent.
                        entries.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Couldn't read tag " + tag + " from " + path, e);
        }
        for (String s : entries) {
            if (s.startsWith("#")) {
                collect(dir, ResourceLocation.parse(s.substring(1)), out, seen);
            } else {
                out.add(ResourceLocation.parse(s));
            }
        }
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
