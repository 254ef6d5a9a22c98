/*
 * Persists professor-affiliated flags in the overworld's data storage, keyed by block position,
 * along with a shared baseArmorBonus. Each FlagEntry carries its type, level, owning professor
 * UUID, armour bonus, last patrol spawn value, patrol UUIDs and source. desiredCount feeds the
 * entry's level into FlagType.desiredCount. load and save use the same NBT layout, writing the
 * professor key only when it is non-null. addFlag and removeFlag call setDirty. The live map from
 * getFlags and direct field writes do not.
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
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Tracks professor-affiliated flags (OUTPOST / EXTENDED). Each flag carries a level,
 * an armour bonus, its patrols and its source; a shared baseArmorBonus is stored as well.
 */
public class ProfessorFlagData extends SavedData {

    public static final String ID = "renribex_professor_flags";

    /**
     * A mutable per-flag record, and pos matches the map key it is stored under.
     */
    public static class FlagEntry {
        public BlockPos pos;
        public FlagType type;
        public int level = 0;
        public UUID professorId;  // owning professor, may be null
        public int armorBonus = 0;
        public long lastPatrolSpawn = 0;
        public final List<UUID> patrols = new ArrayList<>();
        /** 据点来源，随 NBT 持久化；旧存档缺该字段时为 AUTO。 */
        public FlagSource source = FlagSource.AUTO;

        public FlagEntry(BlockPos pos, FlagType type, UUID professorId, FlagSource source) {
            // An immutable copy is stored, so a mutable position passed in cannot later move the
            // entry.
            this.pos = pos.immutable();
            this.type = type;
            this.professorId = professorId;
            this.source = source;
        }

        /**
         * Defaults the source to AUTO. load uses this form and then overwrites source when the tag
         * has one.
         */
        public FlagEntry(BlockPos pos, FlagType type, UUID professorId) {
            this(pos, type, professorId, FlagSource.AUTO);
        }

        /**
         * OUTPOST at level 3 gives min(2+3, 5) = 5. EXTENDED at level 2 gives min(4+2, 8) = 6 and
         * reaches its cap of 8 at level 4.
         */
        public int desiredCount() { return type.desiredCount(level); }
    }

    /** Shared armour bonus, persisted with the data. */
    public int baseArmorBonus = 0;

    /** baseArmorBonus 的上限。 */
    public static final int ARMOR_BONUS_MAX = 20;

    private final Map<BlockPos, FlagEntry> flags = new HashMap<>();

    public static ProfessorFlagData load(CompoundTag tag, HolderLookup.Provider provider) {
        ProfessorFlagData d = new ProfessorFlagData();
        // getInt yields 0 for a missing key, so data without this field loads with no shared
        // bonus.
        d.baseArmorBonus = tag.getInt("base_armor_bonus");
        ListTag list = tag.getList("flags", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            BlockPos pos = new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z"));
            // Only the exact name "EXTENDED" selects EXTENDED; any other or absent type loads as
            // OUTPOST.
            FlagType type = t.getString("type").equals("EXTENDED") ? FlagType.EXTENDED : FlagType.OUTPOST;
            FlagEntry e = new FlagEntry(pos, type,
                    t.contains("prof") ? UUID.fromString(t.getString("prof")) : null);
            // 旧存档缺 source 字段或值无法识别时按 AUTO 处理
            if (t.contains("source")) {
                try { e.source = FlagSource.valueOf(t.getString("source")); }
                catch (IllegalArgumentException ignored) { e.source = FlagSource.AUTO; }
            }
            // The level is taken as stored, without the Math.max(0, …) that addFlag applies.
            e.level = t.getInt("level");
            e.armorBonus = t.getInt("armor_bonus");
            e.lastPatrolSpawn = t.getLong("last_spawn");
            if (t.contains("patrols")) {
                ListTag pl = t.getList("patrols", Tag.TAG_STRING);
                for (int j = 0; j < pl.size(); j++)
                    e.patrols.add(UUID.fromString(pl.getString(j)));
            }
            // A position listed twice keeps the later entry.
            d.flags.put(pos.immutable(), e);
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putInt("base_armor_bonus", baseArmorBonus);
        ListTag list = new ListTag();
        for (FlagEntry e : flags.values()) {
            CompoundTag t = new CompoundTag();
            t.putInt("x", e.pos.getX());
            t.putInt("y", e.pos.getY());
            t.putInt("z", e.pos.getZ());
            t.putString("type", e.type.name());
            // The source is always written, so a save and load round trip keeps it.
            t.putString("source", e.source.name());
            t.putInt("level", e.level);
            t.putInt("armor_bonus", e.armorBonus);
            t.putLong("last_spawn", e.lastPatrolSpawn);
            // When the key is omitted for a null professor, load passes null back into the
            // constructor.
            if (e.professorId != null) t.putString("prof", e.professorId.toString());
            ListTag pl = new ListTag();
            for (UUID u : e.patrols) pl.add(StringTag.valueOf(u.toString()));
            t.put("patrols", pl);
            list.add(t);
        }
        tag.put("flags", list);
        return tag;
    }

    public static ProfessorFlagData get(ServerLevel anyLevel) {
        // Data always lives in the overworld, so every dimension shares one instance.
        ServerLevel overworld = anyLevel.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ProfessorFlagData::new, ProfessorFlagData::load, DataFixTypes.LEVEL),
                ID);
    }

    public Map<BlockPos, FlagEntry> getFlags() { return flags; }
    public FlagEntry getFlag(BlockPos pos) { return flags.get(pos.immutable()); }

    /** 等级 0、PLAYER 来源。 */
    public void addFlag(BlockPos pos, FlagType type, UUID professorId) {
        // These two shorter overloads default to PLAYER. The FlagEntry constructor's shorter form
        // defaults to AUTO instead.
        addFlag(pos, type, professorId, 0, FlagSource.PLAYER);
    }
    /** 指定等级、PLAYER 来源。 */
    public void addFlag(BlockPos pos, FlagType type, UUID professorId, int level) {
        addFlag(pos, type, professorId, level, FlagSource.PLAYER);
    }
    /** 指定等级与来源；负等级按 0 处理。 */
    public void addFlag(BlockPos pos, FlagType type, UUID professorId, int level, FlagSource source) {
        FlagEntry e = new FlagEntry(pos, type, professorId, source);
        // Only a lower bound is applied here, so a level of -2 is stored as 0.
        e.level = Math.max(0, level);
        // Replaces any flag already at this position, discarding its patrols, armour bonus and
        // source.
        flags.put(pos.immutable(), e);
        setDirty();
    }

    public void removeFlag(BlockPos pos) {
        flags.remove(pos.immutable());
        // setDirty runs whether or not a flag existed at the position.
        setDirty();
    }

    public boolean hasFlagNear(BlockPos pos, double distance) {
        // Distances are compared squared with a strict bound. With distance 10, d2 is 100, so a
        // flag exactly 10 blocks away along one axis is not counted.
        double d2 = distance * distance;
        for (BlockPos p : flags.keySet())
            if (p.distSqr(pos) < d2) return true;
        return false;
    }
}
