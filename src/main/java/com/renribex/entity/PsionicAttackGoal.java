/*
 * Keeps a psionic orc fighting a living target. canUse asks only for a target that is alive, and
 * start and stop turn the mob's aggressive flag on and off. Each tick hands the target to the
 * mob's skill logic, then either holds position or chases. The MOVE and LOOK flags make it compete
 * with other goals for steering and gaze.
 */
package com.renribex.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 心灵兽人攻击 Goal
 *
 * <ul>
 *   <li>每 tick 以当前目标驱动 {@link PsionicOrcEntity#tickSkills}（技能冷却按 tick 计）</li>
 *   <li>目标在射程内且可见时原地站定、注视目标；心灵弹齐射由实体 tick 自行发射</li>
 *   <li>否则每 interval tick 重新寻路逼近目标</li>
 * </ul>
 */
public class PsionicAttackGoal extends Goal {

    private final PsionicOrcEntity mob;
    private final double speed;
    private final int repathInterval;
    private final float rangeSqr;

    private int repathTimer = 0;

    public PsionicAttackGoal(PsionicOrcEntity mob, double speed, int interval, float range) {
        this.mob = mob;
        this.speed = speed;
        this.repathInterval = interval;
        // Squared once here so tick can compare against distanceToSqr without a square root; a
        // range of 16 gives 256.
        this.rangeSqr = range * range;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity t = mob.getTarget();
        return t != null && t.isAlive();
    }

    @Override
    public void start() {
        // Zero makes the first tick out of range path at once.
        repathTimer = 0;
        mob.setAggressive(true);
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticking every game tick keeps the tick-counted skill cooldowns in tickSkills running at
        // real speed.
        return true;
    }

    @Override
    public void tick() {
        LivingEntity t = mob.getTarget();
        if (t == null || !t.isAlive()) return;
        mob.getLookControl().setLookAt(t, 30.0f, 30.0f);
        mob.tickSkills(t);

        // Returning before the decrement freezes repathTimer while in range, so a target that
        // steps back out is chased on whatever count remained.
        if (mob.distanceToSqr(t) <= rangeSqr && mob.hasLineOfSight(t)) {
            mob.getNavigation().stop();
            return;
        }
        // With an interval of 20, the timer starts at 0 and paths on the first out-of-range tick,
        // then again every 20th tick.
        if (--repathTimer <= 0) {
            repathTimer = repathInterval;
            mob.getNavigation().moveTo(t, speed);
        }
    }
}
