/*
 * Persists, in the overworld's saved data, the number of the horde period that was last triggered,
 * and maps a world day to its period number. dueCountAt divides the day by HORDE_PERIOD_DAYS,
 * giving a value comparable with getTriggeredCount. markTriggered stores a new number and marks
 * the data dirty only when it differs. get always resolves the overworld, so every dimension
 * shares one instance.
 */
package com.renribex.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 持久数据：已触发的兽人大军周期编号(triggeredCount)。
 *
 * 每 HORDE_PERIOD_DAYS 个世界日为一个周期；世界日除以该值即得当前周期编号。
 */
public class OrcHordeData extends SavedData {

    public static final String ID = "renribex_orc_horde";

    /** 周期长度(世界日)。 */
    public static final int HORDE_PERIOD_DAYS = 14;

    /** 已触发的周期编号，初始为 0。 */
    private long triggeredCount = 0L;

    public static OrcHordeData load(CompoundTag tag, HolderLookup.Provider provider) {
        OrcHordeData d = new OrcHordeData();
        // getLong yields 0 for a missing key, so a fresh or older tag loads as period 0.
        d.triggeredCount = tag.getLong("triggered_count");
        return d;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putLong("triggered_count", triggeredCount);
        return tag;
    }

    public static OrcHordeData get(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(OrcHordeData::new, OrcHordeData::load, DataFixTypes.LEVEL), ID);
    }

    /** 世界日 worldDay 属于第几个 HORDE_PERIOD_DAYS 周期(从 0 开始)。 */
    public static long dueCountAt(long worldDay) {
        // Integer division: day 13 gives 0, day 14 gives 1, day 27 gives 1, day 28 gives 2.
        return worldDay / HORDE_PERIOD_DAYS;
    }

    public long getTriggeredCount() {
        return triggeredCount;
    }

    /** 记录已触发的周期编号，值变化时标记待保存。 */
    public void markTriggered(long count) {
        // An unchanged value skips setDirty, so no save is queued.
        if (count != triggeredCount) {
            triggeredCount = count;
            setDirty();
        }
    }

    /** 重置为初始状态，仅供测试。 */
    public void resetForTesting() {
        this.triggeredCount = 0L;
        setDirty();
    }
}
