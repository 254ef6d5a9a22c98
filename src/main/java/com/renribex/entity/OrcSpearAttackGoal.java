/*
 * Drives a melee mob toward its current target and strikes it at close range through the mob's own
 * doHurtTarget, adding extra knockback on a hit. canUse and canContinueToUse apply the same check,
 * and tick reads getTarget() again every tick, so a target switch takes effect at once. The goal
 * claims movement and looking, and the attack cooldown carries over between distance bands, so
 * moving in and out of reach does not reset the rhythm.
 */
package com.renribex.entity;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * 兽人长枪刺击 AI：
 *  - 距离 &gt; REACH_DIST → 追近；目标正在靠近时原地等待并面向目标；
 *  - 距离 ≤ REACH_DIST → 停住、面向目标、每 {@code attackInterval} tick 刺一次；
 *  - 距离 &lt; BACK_OFF_DIST → 向反方向后退，同时照常出手。
 */
public class OrcSpearAttackGoal extends Goal {

    private static final double BACK_OFF_DIST = 2.2;

    private static final double REACH_DIST = 4.0;
    private static final double REACH_SQR = REACH_DIST * REACH_DIST;

    private static final int ATTACK_INTERVAL = 12;

    private static final double BACK_OFF_SPEED = 0.9;

    private final PathfinderMob mob;
    private final double chaseSpeed;
    private final int attackInterval;
    private final boolean knockbackOnHit;

    /**
     * Counts down only on ticks spent in reach or backing off; starting at 0 makes the first stab
     * immediate, so with interval 12 stabs land on ticks 1, 13 and 25.
     */
    private int attackCooldown = 0;

    /**
     * The path to the target is rebuilt at most every 12 ticks while chasing.
     */
    private int recalcPathTick = 0;

    /**
     * Keeps the aggressive flag on for 8 ticks after each stab, then clears it.
     */
    private int aggressiveTimer = 0;

    private LivingEntity target;

    private Path lastPath;

    public OrcSpearAttackGoal(PathfinderMob mob, double chaseSpeed) {
        this(mob, chaseSpeed, ATTACK_INTERVAL, true);
    }

    public OrcSpearAttackGoal(PathfinderMob mob, double chaseSpeed, int intervalTicks) {
        this(mob, chaseSpeed, intervalTicks, true);
    }

    /**
     * intervalTicks is the gap between stabs; the shorter constructors use 12 ticks with knockback
     * on.
     */
    public OrcSpearAttackGoal(PathfinderMob mob, double chaseSpeed, int intervalTicks, boolean knockbackOnHit) {
        this.mob = mob;
        this.chaseSpeed = chaseSpeed;
        this.attackInterval = intervalTicks;
        this.knockbackOnHit = knockbackOnHit;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity t = mob.getTarget();
        return t != null && t.isAlive() && mob.canAttack(t);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity t = mob.getTarget();
        return t != null && t.isAlive() && mob.canAttack(t);
    }

    @Override
    public void start() {
        this.attackCooldown = 0;
        this.recalcPathTick = 0;
        this.target = mob.getTarget();
    }

    @Override
    public void stop() {
        this.target = null;
        mob.getNavigation().stop();
        mob.setAggressive(false);
    }

    @Override
    public void tick() {

        if (aggressiveTimer > 0) {
            aggressiveTimer--;
            if (aggressiveTimer <= 0) mob.setAggressive(false);
        }

        this.target = mob.getTarget();
        if (target == null) return;

        double distSqr = mob.distanceToSqr(target);
        double dist = Math.sqrt(distSqr);

        // Backing off comes first: it heads for a point 6 blocks straight away from the target and
        // still stabs on cooldown.
        if (dist < BACK_OFF_DIST) {
            Vec3 away = new Vec3(mob.getX() - target.getX(), 0, mob.getZ() - target.getZ()).normalize();
            double bx = mob.getX() + away.x * 6.0;
            double bz = mob.getZ() + away.z * 6.0;
            mob.getNavigation().moveTo(bx, mob.getY(), bz, BACK_OFF_SPEED);
            mob.lookAt(target, 30f, 30f);
            if (--attackCooldown <= 0) {
                attackCooldown = attackInterval;
                stab();
            }
            return;
        }

        if (distSqr > REACH_SQR) {
            // A target moving toward the mob faster than 0.08 blocks per tick is awaited in place
            // rather than chased.
            if (isTargetClosing(target)) {
                mob.getNavigation().stop();
                mob.lookAt(target, 30f, 30f);
                return;
            }
            if (--recalcPathTick <= 0) {
                recalcPathTick = 12;

                lastPath = mob.getNavigation().createPath(target, 0);
                // A null path leaves the previous navigation running.
                if (lastPath != null) {
                    mob.getNavigation().moveTo(lastPath, chaseSpeed);
                }
            }
        } else {

            mob.getNavigation().stop();
            mob.lookAt(target, 30f, 30f);
            if (--attackCooldown <= 0) {
                attackCooldown = attackInterval;
                stab();
            }
        }
    }

    /**
     * Projects the target's horizontal velocity onto the direction from target to mob; a positive
     * value means it is approaching.
     */
    private boolean isTargetClosing(LivingEntity t) {
        Vec3 toMob = new Vec3(mob.getX() - t.getX(), 0, mob.getZ() - t.getZ()).normalize();
        Vec3 vel = t.getDeltaMovement();

        double closing = toMob.x * vel.x + toMob.z * vel.z;
        return closing > 0.08;
    }

    private void stab() {
        if (target == null) return;
        mob.swing(InteractionHand.MAIN_HAND);
        mob.setAggressive(true);
        aggressiveTimer = 8;
        boolean hit = mob.doHurtTarget(target);
        if (hit && knockbackOnHit) {

            // The direction argument points from target to mob, which pushes the target away from
            // the mob with strength 0.8.
            target.knockback(0.8, mob.getX() - target.getX(), mob.getZ() - target.getZ());
        }
    }
}
