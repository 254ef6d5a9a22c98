package com.renribex.entity;

import com.renribex.entity.ai.KitingGoal;

/**
 * Kiting goal for Orc Reaper.
 * Only active while the reaper is not flying.
 */
public class OrcReaperKiteGoal extends KitingGoal {

    private final OrcReaperEntity reaper;

    public OrcReaperKiteGoal(OrcReaperEntity mob) {
        super(mob);
        this.reaper = mob;
    }

    @Override
    public boolean canUse() {
        // Yields while flying, leaving movement to the flight goal, which sets velocity directly.
        return !reaper.isFlying() && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        return !reaper.isFlying() && super.canContinueToUse();
    }
}
