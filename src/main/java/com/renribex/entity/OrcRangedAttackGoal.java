/*
 * Wraps vanilla RangedAttackGoal so the owning mob's aggressive flag is set while the goal runs
 * and cleared when it stops.
 */
package com.renribex.entity;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class OrcRangedAttackGoal extends RangedAttackGoal {
    private final Mob owner;

    public OrcRangedAttackGoal(RangedAttackMob mob, double speed, int interval, float range) {
        super(mob, speed, interval, range);
        this.owner = (Mob) mob;
    }

    @Override
    public void start() {
        super.start();
        owner.setAggressive(true);
    }

    @Override
    public void stop() {
        super.stop();
        owner.setAggressive(false);
    }
}
