/*
 * A player's tactical mark is stored as an absolute game-time deadline in their persistent data;
 * mark writes now plus the duration, and isMarked checks that the deadline is still ahead.
 */
package com.renribex.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * “战术标记”状态：以玩家持久化数据中的截止游戏时间记录。
 */
public final class TacticalMarks {
    public static final String TAG = "orc_tactical_mark_until";
    /**
     * 200 ticks, which is 10 seconds at 20 ticks per second.
     */
    public static final long MARK_DURATION_TICKS = 10L * 20L;

    private TacticalMarks() {}

    public static boolean isMarked(Player player, Level level) {
        return player != null
                && player.isAlive()
                && player.getPersistentData().getLong(TAG) > level.getGameTime();
    }

    public static void mark(Player player, Level level, long durationTicks) {
        // Overwrites any earlier deadline rather than extending it.
        player.getPersistentData().putLong(TAG, level.getGameTime() + durationTicks);
    }
}
