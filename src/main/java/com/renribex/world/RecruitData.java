package com.renribex.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Реестр завербованных мобов: ключ = mobId, запись хранит владельца (UUID игрока)
 * и game-time истечения ({@link #PERMANENT} = постоянный найм).
 */
public class RecruitData extends SavedData {

    /**
     * Storage key and save file name. Changing it makes the existing records unreachable.
     */
    public static final String ID = "renribex_recruit";

    /** Длительность временного найма — 60 мин = 1 реальный час. */
    public static final long RECRUIT_DURATION_TICKS = 60 * 20 * 60L;

    /** Запись: срок найма задаётся при {@link #recruit}. */
    public static final class Entry {
        /**
         * Entries are immutable, so any change replaces the whole entry in the map.
         */
        public final UUID mobId, ownerId;
        /** Game-time истечения; {@link #PERMANENT} = постоянный. */
        public final long expireGameTime;
        public Entry(UUID mobId, UUID ownerId, long expire) {
            this.mobId = mobId; this.ownerId = ownerId; this.expireGameTime = expire;
        }
        /**
         * PERMANENT is Long.MAX_VALUE, a game time that is never reached.
         */
        public boolean isPermanent() { return expireGameTime == PERMANENT; }
    }

    /** Сентинел «навсегда» для постоянного найма. */
    public static final long PERMANENT = Long.MAX_VALUE;

    /**
     * One entry per mob. Recruiting the same mob again replaces its owner and expiry.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();

    /** Берёт/создаёт реестр в data storage данного уровня. Только на сервере. */
    public static RecruitData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(RecruitData::new, RecruitData::load, DataFixTypes.LEVEL),
                ID);
    }

    // ── Единый хелпер: хранилище всегда берётся из overworld ──
    public static RecruitData of(MinecraftServer srv) { return srv == null ? null : get(srv.overworld()); }
    /**
     * Every dimension shares the overworld's registry. Returns null when the level or its server
     * is null.
     */
    public static RecruitData of(ServerLevel level) { return (level == null || level.getServer() == null) ? null : of(level.getServer()); }

    // ── Запросы ────────────────────────────────────────────────────

    public boolean isRecruited(UUID mobId) { return entries.containsKey(mobId); }
    public Entry get(UUID mobId) { return entries.get(mobId); }

    /** UUID нанимателя (или null, если моб не завербован). */
    public UUID recruiterOf(UUID mobId) { Entry e = entries.get(mobId); return e == null ? null : e.ownerId; }

    /** Завербован ли {@code mobId} именно игроком {@code ownerId}. */
    public boolean isRecruitedBy(UUID mobId, UUID ownerId) {
        // A null ownerId argument never matches, because stored owners are non-null after load.
        Entry e = entries.get(mobId);
        return e != null && e.ownerId.equals(ownerId);
    }

    /** Копия всех записей. */
    public java.util.List<Entry> snapshot() {
        // The list is a copy, so later recruits or releases do not change it, and the entries
        // themselves are immutable.
        return new java.util.ArrayList<>(entries.values());
    }

    // ── Мутации ────────────────────────────────────────────────────

    /** Завербовать моба (бинд владельцу + срок истечения). */
    public void recruit(UUID mobId, UUID ownerId, long expireGameTime) {
        // expireGameTime is absolute. For example, now + RECRUIT_DURATION_TICKS is now + 72000
        // ticks, which is one hour at 20 ticks per second.
        entries.put(mobId, new Entry(mobId, ownerId, expireGameTime));
        setDirty();
    }

    /** Постоянный найм — не истекает. */
    public void recruitPermanent(UUID mobId, UUID ownerId) {
        recruit(mobId, ownerId, PERMANENT);
    }

    /**
     * Промоут временного найма до постоянного.
     * Возвращает true, если реально повысили (false: не завербован или уже постоянный).
     */
    public boolean makePermanent(UUID mobId) {
        Entry e = entries.get(mobId);
        if (e == null || e.isPermanent()) return false;
        // The fields are final, so promotion builds a new entry that keeps the same owner.
        entries.put(mobId, new Entry(e.mobId, e.ownerId, PERMANENT));
        setDirty();
        return true;
    }

    /** Снять завербованность. Идемпотентно. */
    public void release(UUID mobId) {
        // Marks the data dirty only when something was actually removed.
        if (entries.remove(mobId) != null) setDirty();
    }

    // ── (де)сериализация ───────────────────────────────────────────

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Entry e : entries.values()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Mob", e.mobId);
            t.putUUID("Owner", e.ownerId);
            // PERMANENT is written as Long.MAX_VALUE, so permanent status survives a save and
            // load.
            t.putLong("Expire", e.expireGameTime);
            list.add(t);
        }
        tag.put("Recruits", list);
        return tag;
    }

    public static RecruitData load(CompoundTag tag, HolderLookup.Provider provider) {
        RecruitData d = new RecruitData();
        ListTag list = tag.getList("Recruits", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // Records without a Mob or Owner UUID are dropped. A missing Expire reads as 0.
            if (!t.hasUUID("Mob") || !t.hasUUID("Owner")) continue;
            UUID mob = t.getUUID("Mob");
            d.entries.put(mob, new Entry(mob, t.getUUID("Owner"), t.getLong("Expire")));
        }
        return d;
    }
}
