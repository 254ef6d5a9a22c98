// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The mods present: the host's own ids and each constructed ModContainer. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "neoforge", "geckolib"));
    private final List<ModContainer> containers = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }

    void add(ModContainer container) {
        ids.add(container.getModId());
        containers.add(container);
    }

    public List<ModContainer> getContainers() {
        return containers;
    }
}
