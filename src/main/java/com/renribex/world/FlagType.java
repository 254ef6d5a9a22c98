package com.renribex.world;

/** The two professor-affiliated flag types. */
public enum FlagType {
    /**
     * Arguments are maxLevel, upgradeCost, spawnRadius, baseCount, maxCount, regenSeconds and
     * cnName. Saved by name(); any name other than EXTENDED loads as OUTPOST.
     */
    OUTPOST(5, 8, 16.0, 2, 5, 30, "前哨站"),
    EXTENDED(5, 16, 24.0, 4, 8, 5, "扩展据点");

    public final int maxLevel;        // 等级上限
    public final int upgradeCost;     // progress required per level
    public final double spawnRadius;  // spawn radius around the flag
    public final int baseCount;       // desired owned orcs at level 0
    public final int maxCount;        // cap on desired owned orcs
    public final int regenSeconds;    // seconds between regeneration ticks
    public final String cnName;

    FlagType(int maxLevel, int upgradeCost, double spawnRadius, int baseCount, int maxCount,
             int regenSeconds, String cnName) {
        this.maxLevel = maxLevel;
        this.upgradeCost = upgradeCost;
        this.spawnRadius = spawnRadius;
        this.baseCount = baseCount;
        this.maxCount = maxCount;
        this.regenSeconds = regenSeconds;
        this.cnName = cnName;
    }

    /** Desired living owned orcs at a given level — base count plus level, capped at maxCount. */
    public int desiredCount(int level) {
        // For example, OUTPOST at level 1 gives min(3, 5) = 3 and reaches the cap of 5 at level 3.
        // EXTENDED at level 3 gives min(7, 8) = 7.
        return Math.min(baseCount + level, maxCount);
    }
}
