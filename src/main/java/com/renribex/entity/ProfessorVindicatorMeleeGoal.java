package com.renribex.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

/**
 * MeleeAttackGoal override for the professor faction's Vindicator: strict
 * line-of-sight-gated swings within reach, on a 10-tick attack interval.
 */
public class ProfessorVindicatorMeleeGoal extends MeleeAttackGoal {

    public ProfessorVindicatorMeleeGoal(PathfinderMob mob,
                                         double speedModifier,
                                         boolean pauseWhenMobIdle) {
        super(mob, speedModifier, pauseWhenMobIdle);
    }

    /**
     * 10 ticks is 0.5 s at 20 ticks per second, i.e. two swings per second.
     */
    @Override
    protected int getAttackInterval() {
        // Matches the 2.0/s attack speed pinned in ProfessorVindicatorEntity.tick.
        return 10;
    }

    @Override
    protected boolean canPerformAttack(LivingEntity enemy) {
        // The 4.0 is a squared distance, so reach is 2 blocks. A target out of sight is never hit,
        // even within reach.
        return this.isTimeToAttack()
            && this.mob.getSensing().hasLineOfSight(enemy)
            && this.mob.distanceToSqr(enemy) <= 4.0;
    }
}
