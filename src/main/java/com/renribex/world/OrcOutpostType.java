package com.renribex.world;

/** The two outpost types. */
public enum OrcOutpostType {
    /**
     * Arguments are spawnRadius, baseCount, maxCount, regenSeconds and removalTicks. 20 * 8 = 160
     * ticks, which is 8 seconds at 20 ticks per second; STRONGHOLD needs 320 ticks, 16 seconds.
     */
    OUTPOST(12.0, 3, 8, 20, 20 * 8),
    STRONGHOLD(20.0, 6, 14, 10, 20 * 16);

    public final double spawnRadius;
    public final int baseCount;
    public final int maxCount;
    public final int regenSeconds;
    public final int removalTicks;    // ticks needed to remove

    OrcOutpostType(double spawnRadius, int baseCount, int maxCount, int regenSeconds, int removalTicks) {
        this.spawnRadius = spawnRadius;
        this.baseCount = baseCount;
        this.maxCount = maxCount;
        this.regenSeconds = regenSeconds;
        this.removalTicks = removalTicks;
    }

    /** 固定数量，即 baseCount。 */
    public int desiredCount() {
        // Unlike FlagType, there is no level, so maxCount has no effect on this result.
        return baseCount;
    }

    /** 方块 id：STRONGHOLD 为 orc_stronghold，其余为 orc_outpost。 */
    public String blockId() {
        return this == STRONGHOLD ? "orc_stronghold" : "orc_outpost";
    }

    /** 名称翻译键 block.renribex.{id}；type 为 null 时按 orc_outpost。 */
    public static String langKeyFor(OrcOutpostType type) {
        return "block.renribex." + (type == null ? "orc_outpost" : type.blockId());
    }
}
