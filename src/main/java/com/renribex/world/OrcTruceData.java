package com.renribex.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent truce schedule:
 *   - nextTruceDay: day rollover at which the next truce starts
 *   - truceActive / truceEndDay:  current truce state and the day that ends it
 *
 * Truce model:
 *   - No initial truce; first one follows a 7-15 day gap
 *   - Every start/end broadcasts "message.renribex.truce.start" / "message.renribex.truce.end"
 *   - Truce lasts 2 in-game days
 *   - Gap between truces: 7-15 in-game days
 */
public class OrcTruceData extends SavedData {

    public static final String ID = "renribex_orc_truce";

    /** Gap between truces = MIN + random(0..SPREAD-1), i.e. 7..15. */
    private static final int TRUCE_GAP_MIN_DAYS    = 7;
    private static final int TRUCE_GAP_SPREAD_DAYS = 9;
    /**
     * A truce that starts on day d ends on the first rollover with worldDay >= d + 2.
     */
    private static final int TRUCE_DURATION_DAYS   = 2;

    private boolean truceActive  = false;
    /**
     * -1 until a truce has started; only read while truceActive is true.
     */
    private long    truceEndDay  = -1L;
    /** -1L = unset; populated lazily on first day rollover. */
    private long    nextTruceDay = -1L;

    public static OrcTruceData load(CompoundTag tag, HolderLookup.Provider provider) {
        OrcTruceData d = new OrcTruceData();
        // Missing keys read as false and 0, not -1. A tag without next_truce_day therefore starts
        // a truce on the next rollover, because worldDay >= 0.
        d.truceActive  = tag.getBoolean("truce_active");
        d.truceEndDay  = tag.getLong("truce_end_day");
        d.nextTruceDay = tag.getLong("next_truce_day");
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putBoolean("truce_active",  truceActive);
        tag.putLong("truce_end_day",    truceEndDay);
        tag.putLong("next_truce_day",   nextTruceDay);
        return tag;
    }

    public static OrcTruceData get(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(OrcTruceData::new, OrcTruceData::load, DataFixTypes.LEVEL),
                ID);
    }

    public boolean isTruceActive() { return truceActive; }
    public long    getTruceEndDay() { return truceEndDay; }

    /** Ends any active truce and schedules the next one, so the cycle keeps going. */
    public void endTruceForTesting(long worldDay, RandomSource random,
                                    MinecraftServer server) {
        // Captured before clearing, so the end message goes out only if a truce was actually
        // running.
        boolean wasActive = truceActive;
        truceActive = false;
        // Reschedules even when no truce was active, which pushes the next start further out.
        nextTruceDay = worldDay + TRUCE_GAP_MIN_DAYS + random.nextInt(TRUCE_GAP_SPREAD_DAYS);
        if (wasActive) notifyAll(server, "message.renribex.truce.end");
        // Always dirty, because nextTruceDay is reassigned on every call.
        setDirty();
    }

    /**
     * Called on every overworld day rollover.
     * Uses >= comparisons so a missed day still fires on the next rollover.
     */
    public void onDayRollover(long worldDay, RandomSource random,
                               MinecraftServer server) {
        if (truceActive) {
            // The rollover that ends a truce never also starts one; the else branch waits for a
            // later rollover.
            if (worldDay >= truceEndDay) {
                truceActive  = false;
                nextTruceDay = worldDay + TRUCE_GAP_MIN_DAYS
                        + random.nextInt(TRUCE_GAP_SPREAD_DAYS);
                notifyAll(server, "message.renribex.truce.end");
                setDirty();
            }
        } else {
            // First rollover of a fresh schedule. This only sets the date; with a gap of at least
            // 7, the check below cannot start a truce on the same call.
            if (nextTruceDay < 0L) {
                nextTruceDay = worldDay + TRUCE_GAP_MIN_DAYS
                        + random.nextInt(TRUCE_GAP_SPREAD_DAYS);
                setDirty();
            }
            if (worldDay >= nextTruceDay) {
                truceActive = true;
                // For example, a start on day 20 gives truceEndDay 22; the end fires on the
                // rollover to day 22 or any later one.
                truceEndDay = worldDay + TRUCE_DURATION_DAYS;
                notifyAll(server, "message.renribex.truce.start");
                setDirty();
            }
        }
    }

    /** Broadcast a translatable system message to every online player. */
    private static void notifyAll(MinecraftServer server, String key) {
        // With a null server no message is sent, but the state changes made by the caller still
        // apply.
        if (server == null) return;
        Component msg = Component.translatable(key);
        // Walks every dimension so each online player gets the message once.
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer p : level.players()) {
                p.sendSystemMessage(msg);
            }
        }
    }
}
