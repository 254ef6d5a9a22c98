/*
 * Drives an OrcZombieSlayerEntity against its target: each tick it faces the target, holds still
 * while the mob attacks or blocks, asks the mob to start an attack once in reach and off cooldown,
 * and otherwise refreshes its path toward the target.
 */
package com.renribex.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 猎僵士近战 Goal
 *
 * <ul>
 *   <li>攻击动画或格挡中（mob.isAttacking / isBlocking）原地站定</li>
 *   <li>进入 7 格攻距 → 停止寻路 → 发起八连斩，之后冷却 20 tick</li>
 *   <li>距离不够时每 10 tick 重新寻路追击目标</li>
 * </ul>
 */
public class SlayerMeleeAttackGoal extends Goal {

    private static final int ATTACK_COOLDOWN_TICKS = 20;
    /**
     * Squared so it can be compared with distanceToSqr without a square root.
     */
    private static final double REACH_SQR = OrcZombieSlayerEntity.ATTACK_REACH * OrcZombieSlayerEntity.ATTACK_REACH;
    private static final int REPATH_INTERVAL = 10;

    private final OrcZombieSlayerEntity mob;
    private final double speed;

    private int cooldown = 0;
    private int repathTimer = 0;

    public SlayerMeleeAttackGoal(OrcZombieSlayerEntity mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity t = mob.getTarget();
        return t != null && t.isAlive() && mob.canAttack(t);
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        cooldown = 0;
        // A zero repath timer makes the first out-of-reach tick path at once, since the decrement
        // gives -1.
        repathTimer = 0;
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity t = mob.getTarget();
        if (t == null || !t.isAlive()) return;
        mob.lookAt(t, 30.0f, 30.0f);

        // 攻击或格挡中：原地站定，不追击
        if (mob.isAttacking() || mob.isBlocking()) {
            mob.getNavigation().stop();
            return;
        }

        // The cooldown only runs down past the early return, so ticks spent attacking or blocking
        // do not count toward it.
        if (cooldown > 0) cooldown--;

        if (mob.distanceToSqr(t) <= REACH_SQR) {
            mob.getNavigation().stop();
            // A refused start is retried on the next tick.
            if (cooldown <= 0 && mob.startAttack()) {
                cooldown = ATTACK_COOLDOWN_TICKS;
            }
            return;
        }

        // With the interval at 10, a chase paths on its first tick and then on every tenth tick
        // after.
        if (--repathTimer <= 0) {
            repathTimer = REPATH_INTERVAL;
            mob.getNavigation().moveTo(t, speed);
        }
    }
}
