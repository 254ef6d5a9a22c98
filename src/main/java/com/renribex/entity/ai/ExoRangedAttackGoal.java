package com.renribex.entity.ai;

import com.renribex.util.ExoskeletonReactorHelper;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.RangedAttackMob;

/**
 * Ranged attack goal that fires at its target while it is in line of sight and within the attack
 * radius. The interval between shots is scaled by the owner's drone attack speed multiplier.
 */
public class ExoRangedAttackGoal extends Goal {
    private final RangedAttackMob mob;
    private final Mob self;
    private final double speedModifier;
    private final int baseInterval;
    private final float attackRadiusSqr;

    private int seeTime;
    /**
     * A value of -1 means no shot is scheduled, so tick() re-arms the timer before it counts down.
     * The first shot therefore comes one full interval after the target is seen in range.
     */
    private int attackTimer = -1;

    public ExoRangedAttackGoal(RangedAttackMob mob, double speedModifier, int baseInterval, float attackRadius) {
        this.mob = mob;
        // The constructor throws ClassCastException unless the RangedAttackMob is also a Mob.
        this.self = (Mob) mob;
        this.speedModifier = speedModifier;
        this.baseInterval = baseInterval;
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /** Base interval scaled by the owner's multiplier; untamed mobs pass a null owner. Never below 1 tick. */
    private int effectiveInterval() {
        LivingEntity owner = null;
        if (mob instanceof TamableAnimal tamable) {
            owner = tamable.getOwner();
        }
        float mult = ExoskeletonReactorHelper.droneAttackSpeedMultiplier(owner);
        // For example, a base of 20 with a multiplier of 0.5 rounds to 10 ticks. A multiplier of
        // 0.02 rounds to 0, which is raised to 1.
        return Math.max(1, Math.round(baseInterval * mult));
    }

    private boolean canSense(LivingEntity target) {
        return self.getSensing().hasLineOfSight(target);
    }

    @Override
    public boolean canUse() {
        LivingEntity target = self.getTarget();
        return target != null && target.isAlive() && canSense(target);
    }

    /**
     * canUse() does not check distance, so the goal can start at any range. It ends on the first
     * tick the target is beyond the attack radius.
     */
    @Override
    public boolean canContinueToUse() {
        LivingEntity target = self.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (!canSense(target)) {
            return false;
        }
        // Pure distance gate.
        return self.distanceToSqr(target.getX(), target.getY(), target.getZ()) <= attackRadiusSqr;
    }

    @Override
    public void start() {
        seeTime = 0;
        attackTimer = -1;
    }

    @Override
    public void stop() {
        seeTime = 0;
        attackTimer = -1;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = self.getTarget();
        if (target == null) {
            return;
        }
        double distanceSqr = self.distanceToSqr(target.getX(), target.getY(), target.getZ());
        boolean canSee = canSense(target);
        if (canSee) {
            seeTime++;
        } else {
            seeTime--;
        }

        // In sight and in range with an armed timer: count down to the next shot.
        if (canSee && distanceSqr <= attackRadiusSqr && attackTimer >= 0) {
            attackTimer--;
            if (attackTimer == 0) {
                // The timer is re-armed before the attack, so the next shot is always a full
                // interval away. The owner's multiplier is read again at each shot.
                attackTimer = effectiveInterval();
                mob.performRangedAttack(target, 1.0F);
            }
        } else if (!canSee || distanceSqr > attackRadiusSqr || attackTimer < 0) {
            attackTimer = effectiveInterval(); // re-arm the timer
        }
    }
}
