/*
 * Melee goal for a wolfpelt orc that chases its target, stands still during its attack animation,
 * and starts a new attack within 4 blocks. While out of reach it re-paths every 10 ticks. Cooldown
 * and repath timers are local to the goal and reset on each start.
 */
package com.renribex.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 狼皮兽人近战 Goal
 *
 * <ul>
 *   <li>攻击动画中（mob.isAttacking）原地站定</li>
 *   <li>进入攻击距离 → 停止寻路 → 发起攻击，之后冷却 35 tick</li>
 *   <li>距离不够时每 10 tick 重新寻路追击目标</li>
 * </ul>
 */
public class WolfpeltMeleeAttackGoal extends Goal {

    private static final int COMBO_GAP_TICKS = 10;
    private static final double REACH_SQR = 16.0;    // 4 格的平方
    private static final int REPATH_INTERVAL = 10;

    private final OrcWolfpeltEntity mob;
    private final double speed;

    private int cooldown = 0;
    private int repathTimer = 0;
    private LivingEntity target;

    public WolfpeltMeleeAttackGoal(OrcWolfpeltEntity mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity t = mob.getTarget();
        // The goal stays active only while this holds, because canContinueToUse reuses it.
        return t != null && t.isAlive() && mob.canAttack(t);
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        cooldown = 0;
        repathTimer = 0;
        target = mob.getTarget();
    }

    @Override
    public void stop() {
        target = null;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity t = mob.getTarget();
        if (t == null || !t.isAlive()) return;
        target = t;
        mob.lookAt(t, 30.0f, 30.0f);

        // 攻击动画中：原地站定，不追击
        if (mob.isAttacking()) {
            mob.getNavigation().stop();
            return;
        }

        if (cooldown > 0) cooldown--;

        double distSqr = mob.distanceToSqr(t);
        if (distSqr <= REACH_SQR) {
            mob.getNavigation().stop();
            if (cooldown <= 0) {
                // The cooldown is set only when startAttack succeeds, so a refused attack is tried
                // again the next tick.
                if (mob.startAttack()) {
                    cooldown = 35;   // 冷却 1.75 秒
                }
            }
            return;
        }

        // repathTimer starts at 0, so the first tick out of reach paths at once.
        if (--repathTimer <= 0) {
            repathTimer = REPATH_INTERVAL;
            mob.getNavigation().moveTo(t, speed);
        }
    }
}
