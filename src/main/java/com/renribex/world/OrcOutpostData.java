/*
 * Keeps the overworld-wide table of orc outposts, keyed by block position, together with a set of
 * claimed invasion cells packed into longs. Each OutpostEntry holds the outpost type, its last
 * patrol spawn value and the UUIDs of its patrols. load and save use the same NBT layout: an
 * "outposts" compound list with x/y/z, the type name, last_spawn and patrol UUID strings, plus a
 * "cells" long list. addOutpost, removeOutpost and claimCell call setDirty. The map returned by
 * getOutposts is the live map, and writes to it or to entry fields do not call setDirty.
 */
package com.renribex.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stores all orc outpost positions (kept in the overworld's data storage).
 * Also tracks claimed invasion cell coordinates so each cell fires only once.
 */
public class OrcOutpostData extends SavedData {

    public static final String ID = "renribex_orc_outposts";

    /**
     * One outpost record. Its fields are public and mutable, and the map key and pos hold the same
     * coordinates.
     */
    public static class OutpostEntry {
        public BlockPos pos;
        public OrcOutpostType type;
        public long lastPatrolSpawn = 0;
        public final List<UUID> patrols = new ArrayList<>();

        public OutpostEntry(BlockPos pos, OrcOutpostType type) {
            // An immutable copy is stored, so a mutable position passed in cannot later move the
            // entry.
            this.pos  = pos.immutable();
            this.type = type;
        }

        /** Desired orc count for this outpost type. */
        public int desiredCount() { return type.desiredCount(); }
    }

    // -----------------------------------------------------------------------

    private final Map<BlockPos, OutpostEntry> outposts = new HashMap<>();

    /** ChunkPos-packed (cellX, cellZ) longs for invasion cells that already fired. */
    private final Set<Long> claimedCells = new HashSet<>();

    // -----------------------------------------------------------------------
    // SavedData load / save
    // -----------------------------------------------------------------------

    public static OrcOutpostData load(CompoundTag tag, HolderLookup.Provider provider) {
        OrcOutpostData d = new OrcOutpostData();

        ListTag list = tag.getList("outposts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            BlockPos pos = new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z"));
            // Only the exact name "STRONGHOLD" selects a stronghold; any other or absent type
            // loads as OUTPOST.
            OrcOutpostType type = "STRONGHOLD".equals(t.getString("type"))
                    ? OrcOutpostType.STRONGHOLD : OrcOutpostType.OUTPOST;
            OutpostEntry e = new OutpostEntry(pos, type);
            e.lastPatrolSpawn = t.getLong("last_spawn");
            // The patrol list is optional. UUID.fromString throws IllegalArgumentException on a
            // malformed string, which ends the load.
            if (t.contains("patrols")) {
                ListTag pl = t.getList("patrols", Tag.TAG_STRING);
                for (int j = 0; j < pl.size(); j++)
                    e.patrols.add(UUID.fromString(pl.getString(j)));
            }
            // A position that appears twice in the list keeps the later entry.
            d.outposts.put(pos.immutable(), e);
        }

        // The list is read as TAG_LONG, and the LongTag cast below depends on that element type.
        ListTag cells = tag.getList("cells", Tag.TAG_LONG);
        for (int i = 0; i < cells.size(); i++)
            d.claimedCells.add(((LongTag) cells.get(i)).getAsLong());

        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (OutpostEntry e : outposts.values()) {
            CompoundTag t = new CompoundTag();
            t.putInt("x", e.pos.getX());
            t.putInt("y", e.pos.getY());
            t.putInt("z", e.pos.getZ());
            // The enum name is written, which is what load compares against "STRONGHOLD".
            t.putString("type", e.type.name());
            t.putLong("last_spawn", e.lastPatrolSpawn);
            ListTag pl = new ListTag();
            for (UUID u : e.patrols) pl.add(StringTag.valueOf(u.toString()));
            // The patrol list is written even when empty, so load always finds the key for saved
            // entries.
            t.put("patrols", pl);
            list.add(t);
        }
        tag.put("outposts", list);

        ListTag cells = new ListTag();
        // Cells are written in HashSet iteration order, so their order in the file is not stable.
        for (long c : claimedCells) cells.add(LongTag.valueOf(c));
        tag.put("cells", cells);

        return tag;
    }

    // -----------------------------------------------------------------------
    // Accessor
    // -----------------------------------------------------------------------

    public static OrcOutpostData get(ServerLevel anyLevel) {
        // Data always lives in the overworld, so a call from any dimension returns the same
        // instance.
        ServerLevel overworld = anyLevel.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(OrcOutpostData::new, OrcOutpostData::load, DataFixTypes.LEVEL),
                ID);
    }

    public Map<BlockPos, OutpostEntry> getOutposts() { return outposts; }
    public OutpostEntry getOutpost(BlockPos pos)     { return outposts.get(pos.immutable()); }

    public void addOutpost(BlockPos pos, OrcOutpostType type) {
        // Replaces any entry already at this position, discarding its patrols and last spawn
        // value.
        outposts.put(pos.immutable(), new OutpostEntry(pos, type));
        setDirty();
    }

    public void removeOutpost(BlockPos pos) {
        // setDirty runs only when an entry was actually removed.
        if (outposts.remove(pos.immutable()) != null) setDirty();
    }

    public boolean hasOutpostNear(BlockPos pos, double distance) {
        // Distances are compared squared with a strict bound. With distance 16, d2 is 256; an
        // outpost at (16,64,0) checked from (0,64,0) has distSqr 256 and is not counted.
        double d2 = distance * distance;
        for (BlockPos p : outposts.keySet())
            if (p.distSqr(pos) < d2) return true;
        return false;
    }

    /** Whether the cell at (cellX, cellZ) was already invaded. */
    public boolean isCellClaimed(int cellX, int cellZ) {
        // Uses the same ChunkPos.asLong packing as claimCell, so a cell is found only under
        // identical coordinates.
        return claimedCells.contains(ChunkPos.asLong(cellX, cellZ));
    }

    /** Mark cell as invaded; marks the data dirty if it was new. */
    public void claimCell(int cellX, int cellZ) {
        // Set.add returns false for a cell already present, so a repeat claim leaves the data
        // clean.
        if (claimedCells.add(ChunkPos.asLong(cellX, cellZ))) setDirty();
    }

    /** Number of claimed invasion cells. */
    public int claimedCellCount() { return claimedCells.size(); }
}
