/*
 * Reuses the inherited ranged-attack behaviour for a goblin thrower and marks the goblin
 * aggressive only while the goal is running.
 */
package com.renribex.entity;

import net.minecraft.world.entity.ai.goal.RangedAttackGoal;

public class OrcKnifeAttackGoal extends RangedAttackGoal {
    private final GoblinThrowerEntity goblin;

    public OrcKnifeAttackGoal(GoblinThrowerEntity goblin, double speedModifier, int interval, float range) {
        super(goblin, speedModifier, interval, range);
        this.goblin = goblin;
    }

    @Override
    public void start() {
        super.start();
        // The flag is set after the inherited start and cleared before the inherited stop, so it
        // covers the whole time the goal is running.
        this.goblin.setAggressive(true);
    }

    @Override
    public void stop() {
        this.goblin.setAggressive(false);
        super.stop();
    }
}
