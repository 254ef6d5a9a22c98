package com.renribex.world;

import net.minecraft.util.RandomSource;

/**
 * Shared affection tier thresholds:
 *   COLD     below 25
 *   POLITE   [25, 50)
 *   DEAR     [50, 80)
 *   CLOSE    80 and above
 */
public final class ProfessorAffectionTier {

    public static final float POLITE = 25f;
    public static final float DEAR   = 50f;
    public static final float CLOSE  = 80f;

    private ProfessorAffectionTier() {}

    /** 0 = COLD, 1 = POLITE, 2 = DEAR, 3 = CLOSE. */
    public static int of(float affection) {
        // Checked from the top down, so each value lands in the highest tier it reaches; exactly
        // 25 is POLITE, exactly 80 is CLOSE.
        if (affection >= CLOSE)  return 3;
        if (affection >= DEAR)   return 2;
        if (affection >= POLITE) return 1;
        return 0;
    }

    /** Short tier key: "cold" / "polite" / "dear" / "close". */
    public static String key(float affection) {
        // Any result other than 1..3 falls through to cold.
        return switch (of(affection)) {
            case 3 -> "close";
            case 2 -> "dear";
            case 1 -> "polite";
            default -> "cold";
        };
    }

    /**
     * Build a tier-specific line key "{base}.{tier}.{n}", with n picked at random in 1..count.
     */
    public static String lineKey(float affection, String base, int count,
                                  RandomSource random) {
        // nextInt(count) requires count > 0. With count 3 the suffix is 1, 2 or 3, e.g.
        // base.dear.2.
        return base + "." + key(affection) + "." + (random.nextInt(count) + 1);
    }
}
