package com.renribex.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent SavedData that tracks the positions of Orc Spore blocks.
 * Stored on the overworld so one instance is shared across all dimensions.
 */
public class OrcSporeData extends SavedData {

    public static final String ID = "renribex_orc_spores";

    /**
     * Distinct, immutable positions. All lookups are linear scans.
     */
    private final List<BlockPos> spores = new ArrayList<>();

    // ── NBT (de)serialisation ────────────────────────────────────────────────

    public static OrcSporeData load(CompoundTag tag, HolderLookup.Provider provider) {
        OrcSporeData data = new OrcSporeData();
        // A missing key gives an empty list, so a fresh tag loads with no spores. Non-compound
        // entries are skipped by the type filter.
        ListTag list = tag.getList("spores", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            data.spores.add(new BlockPos(entry.getInt("x"), entry.getInt("y"), entry.getInt("z")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (BlockPos pos : spores) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("x", pos.getX());
            entry.putInt("y", pos.getY());
            entry.putInt("z", pos.getZ());
            list.add(entry);
        }
        // Format is "spores", a list of {x, y, z} int compounds, which load reads back.
        tag.put("spores", list);
        return tag;
    }

    // ── Accessor ────────────────────────────────────────────────────────────

    /** Gets (or lazily creates) the singleton for the overworld. */
    public static OrcSporeData get(ServerLevel anyLevel) {
        // Always resolves the overworld's storage, whatever level is passed. Positions carry no
        // dimension, so equal coordinates in two dimensions are one entry.
        ServerLevel overworld = anyLevel.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(OrcSporeData::new, OrcSporeData::load, DataFixTypes.LEVEL),
                ID
        );
    }

    // ── Mutation helpers ────────────────────────────────────────────────────

    public void add(BlockPos pos) {
        // Stores an immutable copy so a mutable position the caller reuses cannot change the
        // entry. Duplicates are ignored and do not mark the data dirty.
        if (!spores.contains(pos.immutable())) {
            spores.add(pos.immutable());
            setDirty();
        }
    }

    public void remove(BlockPos pos) {
        // Removing an untracked position does nothing and leaves the dirty flag alone.
        if (spores.remove(pos.immutable())) {
            setDirty();
        }
    }

    /**
     * Returns the live list. Edits made through it skip setDirty.
     */
    public List<BlockPos> getSpores() {
        return spores;
    }

    /**
     * Returns {@code true} if there is at least one spore block within
     * {@code distance} blocks of {@code pos}.
     */
    public boolean hasSporeNear(BlockPos pos, double distance) {
        // Squared distances are compared strictly. With distance 8 the limit is 64, so a spore
        // exactly 8 blocks away in a straight line does not count.
        double maxDistSqr = distance * distance;
        for (BlockPos spore : spores) {
            if (spore.distSqr(pos) < maxDistSqr) return true;
        }
        return false;
    }

    /**
     * Returns the nearest tracked spore position, or {@code null}
     * if none are tracked.
     */
    public BlockPos nearestSpore(BlockPos pos) {
        BlockPos best = null;
        // With no spores the result stays null. On a tie, the earlier entry in the list wins.
        double bestDistSqr = Double.MAX_VALUE;
        for (BlockPos spore : spores) {
            double d = spore.distSqr(pos);
            if (d < bestDistSqr) {
                bestDistSqr = d;
                best = spore;
            }
        }
        return best;
    }
}
