// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The packs its sources offer, and which are selected (in order). */
public class PackRepository {
    private final List<RepositorySource> sources;
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(List<RepositorySource> sources) {
        this.sources = sources;
    }

    /** Asks every source again for its packs; a selection whose pack is gone is dropped. */
    public void reload() {
        available.clear();
        for (RepositorySource s : sources) s.loadPacks(p -> available.put(p.getId(), p));
        selected.retainAll(available.keySet());
    }

    public Pack getPack(String id) {
        return available.get(id);
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        for (String id : ids) {
            if (available.containsKey(id) && !selected.contains(id)) selected.add(id);
        }
    }
}
