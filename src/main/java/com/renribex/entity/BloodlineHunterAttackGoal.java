/*
 * AI goal that, while the mob has a living target, keeps looking at it and walks toward it until
 * within 15 blocks, then halts. It claims the MOVE and LOOK flags, so goals needing those controls
 * don't run alongside it.
 */
package com.renribex.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class BloodlineHunterAttackGoal extends Goal {
    private final OrcBloodlineHunterEntity mob;
    private final double speed;

    private final double stopDistanceSqr;

    private static final int REPATH_INTERVAL = 10;
    private int repathTimer = 0;

    public BloodlineHunterAttackGoal(OrcBloodlineHunterEntity mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        // 进入 15 格内即停止靠近
        this.stopDistanceSqr = Math.max(1.0, 15.0)
            * Math.max(1.0, 15.0);
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity t = mob.getTarget();
        return t != null && t.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        repathTimer = 0;
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;

        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);

        double distSqr = mob.distanceToSqr(target);
        if (distSqr > stopDistanceSqr) {
            // The timer starts at 0, so the first tick out of range paths at once, then again
            // every 10 ticks.
            if (--repathTimer <= 0) {
                repathTimer = REPATH_INTERVAL;
                mob.getNavigation().moveTo(target, speed);
            }
        } else {
            mob.getNavigation().stop();
            // Reset so a target stepping back out of range triggers a new path immediately.
            repathTimer = 0;
        }
    }

}
