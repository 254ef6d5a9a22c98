/*
 * Records, per mob UUID, the block position a mob is stationed at and whether it was detached from
 * the coordinator's roster, and persists that with the world. The of helpers always resolve to the
 * overworld's data storage, so every dimension shares one registry. station and release change the
 * map and mark it dirty. save and load convert entries to and from a list of compounds with the
 * position packed into a long.
 */
package com.renribex.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Реестр позиций, на которые расставлены мобы (ключ = UUID моба).
 * Сохраняется вместе с миром.
 */
public class StationData extends SavedData {

    public static final String ID = "renribex_station";

    /** Радиус удержания позиции вокруг точки (блоки). */
    public static final double WANDER_RADIUS = 6.0;

    /**
     * Immutable; changing a mob's position or flag means calling station again, which replaces the
     * whole entry.
     */
    public static final class Entry {
        /** UUID моба. */
        public final UUID mobId;
        public final BlockPos pos;
        /** Расставлен ли моб из состава координатора. */
        public final boolean rosterDetached;
        public Entry(UUID mobId, BlockPos pos, boolean rosterDetached) {
            this.mobId = mobId; this.pos = pos; this.rosterDetached = rosterDetached;
        }
    }

    /** mobId → запись. */
    private final Map<UUID, Entry> entries = new HashMap<>();

    /** Берёт/создаёт реестр в data storage данного уровня. Только на сервере. */
    public static StationData get(ServerLevel level) {
        // Returns the cached instance for ID, else one built by load from the saved tag, else a
        // new empty registry.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(StationData::new, StationData::load, DataFixTypes.LEVEL),
                ID);
    }

    // Единый хелпер: хранилище всегда берётся из overworld.
    /** Реестр станций, или null если сервер недоступен. */
    public static StationData of(MinecraftServer srv) { return srv == null ? null : get(srv.overworld()); }
    /** Реестр станций по level'у, или null (нет level'а или сервера). */
    public static StationData of(ServerLevel level) { return level == null ? null : of(level.getServer()); }

    // ── Запросы ────────────────────────────────────────────────────

    public boolean isStationed(UUID mobId) { return entries.containsKey(mobId); }
    public Entry entry(UUID mobId) { return entries.get(mobId); }
    public BlockPos posOf(UUID mobId) {
        // Null when the mob has no entry.
        Entry e = entries.get(mobId);
        return e == null ? null : e.pos;
    }
    /** Расставлен ли моб из состава координатора. */
    public boolean isRosterDetached(UUID mobId) {
        Entry e = entries.get(mobId);
        // A mob without an entry counts as not detached.
        return e != null && e.rosterDetached;
    }
    /** Копия всех записей. */
    public List<Entry> snapshot() { return new ArrayList<>(entries.values()); }

    // ── Мутации ────────────────────────────────────────────────────

    public void station(UUID mobId, BlockPos pos, boolean rosterDetached) {
        // put replaces any earlier entry for the same mob; the position is stored immutable so a
        // caller's mutable position cannot shift it later.
        entries.put(mobId, new Entry(mobId, pos.immutable(), rosterDetached));
        setDirty();
    }

    public void release(UUID mobId) {
        // Marks dirty only when an entry was actually removed, so releasing an unknown mob changes
        // nothing.
        if (entries.remove(mobId) != null) setDirty();
    }

    // ── (де)сериализация ───────────────────────────────────────────

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Entry e : entries.values()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Mob", e.mobId);
            // The position is packed with asLong and unpacked by BlockPos.of in load.
            t.putLong("Pos", e.pos.asLong());
            t.putBoolean("Detached", e.rosterDetached);
            list.add(t);
        }
        tag.put("Stations", list);
        return tag;
    }

    public static StationData load(CompoundTag tag, HolderLookup.Provider provider) {
        StationData d = new StationData();
        ListTag list = tag.getList("Stations", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // Entries missing the mob UUID or position are skipped; a missing Detached flag reads
            // as false.
            if (!t.hasUUID("Mob") || !t.contains("Pos")) continue;
            UUID mob = t.getUUID("Mob");
            d.entries.put(mob, new Entry(mob, BlockPos.of(t.getLong("Pos")),
                    t.getBoolean("Detached")));
        }
        return d;
    }
}
