package com.renribex.world;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * «Скилл Профессора» — бонус к урону его орков, растущий от числа убийств.
 * Счётчик один на весь мир ({@link ProfessorGlobalData#addSkillKill}).
 * Каждая пройденная веха из {@link #MILESTONES} = +{@link #LEVEL_BONUS} к множителю урона.
 */
public final class ProfessorSkillProgress {

    /** Пороги уровня в убийствах. */
    public static final int[] MILESTONES = {50, 100, 200, 500, 1000, 1500, 2500, 5000, 10000};

    /** Бонус за 1 уровень: ×1.1 на уровне 1 … ×1.9 на уровне 9. */
    public static final float LEVEL_BONUS = 0.1f;

    /**
     * Only static helpers; the class is not meant to be instantiated.
     */
    private ProfessorSkillProgress() {}

    /**
     * Nine levels, one per entry in MILESTONES.
     */
    public static int maxLevel() { return MILESTONES.length; }

    /** Уровень по числу убийств (0 = скилл ещё не открыт). */
    public static int levelOf(int kills) {
        int level = 0;
        for (int m : MILESTONES) {
            // MILESTONES must be ascending, since counting stops at the first one not reached. For
            // example, 150 kills gives level 2, and negative kills give 0.
            if (kills < m) break;
            level++;
        }
        return level;
    }

    /** Множитель исходящего урона на заданном уровне. */
    public static float damageMultiplier(int level) {
        // The level is clamped to 0..9. For example, level 3 gives about 1.3, and level 12 gives
        // 1.9.
        return 1f + LEVEL_BONUS * Mth.clamp(level, 0, MILESTONES.length);
    }

    /** Порог, открывающий уровень level (для level ≤ 0 — порог первого уровня). */
    public static int thresholdFor(int level) {
        if (level <= 0) return MILESTONES[0];
        // For example, thresholdFor(2) is 100. Levels above 9 return the last threshold, 10000.
        return MILESTONES[Math.min(level, MILESTONES.length) - 1];
    }

    /** Порог СЛЕДУЮЩЕГО уровня (для прогресс-бара) или -1 на максимуме. */
    public static int nextThreshold(int level) {
        // level must not be negative, or the array index fails. For example, nextThreshold(0) is
        // 50.
        return level >= MILESTONES.length ? -1 : MILESTONES[level];
    }

    /** Доля пути к следующему уровню 0..1 (1.0 на максимуме). */
    public static float progress(int kills) {
        int level = levelOf(kills);
        if (level >= MILESTONES.length) return 1f;
        // For example, 150 kills is level 2, which goes from 100 to 200, so progress is 0.5.
        int from = level == 0 ? 0 : MILESTONES[level - 1];
        int to = MILESTONES[level];
        // Guards against a zero or negative span if the milestones are not strictly ascending.
        if (to <= from) return 1f;
        return Mth.clamp(((float) (kills - from)) / (to - from), 0f, 1f);
    }

    // ── Удобные обёртки по уровню мира ────────────────────────

    public static int killsOf(Level level) {
        // On a client-side Level there is no saved data, so this returns 0 kills, which means
        // level 0 and multiplier 1.0.
        return level instanceof ServerLevel sl ? ProfessorGlobalData.get(sl).getSkillKills() : 0;
    }

    public static int levelOf(Level level) {
        return levelOf(killsOf(level));
    }

    public static float damageMultiplier(Level level) {
        return damageMultiplier(levelOf(level));
    }
}
