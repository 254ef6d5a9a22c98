package com.renribex.entity;

/**
 * Marker interface for the primitive orc evolution line.
 *
 * Implementing entities may override {@link #eliteEvolveChance()} to control the
 * probability of evolving into the elite form vs the regular form.
 */
public interface PrimitiveOrcMob extends OrcMob {

    /**
     * Probability (0.0–1.0) that this mob evolves into the elite form
     * when the evolution trigger fires.
     * Default 50%.
     */
    default float eliteEvolveChance() {
        // The caller compares random.nextFloat() against this value, so 0 never gives the elite
        // form and 1 always does.
        return DEFAULT_ELITE_EVOLVE_CHANCE;
    }

    /**
     * Interface fields are implicitly public, static and final.
     */
    float DEFAULT_ELITE_EVOLVE_CHANCE = 0.50f;
}
