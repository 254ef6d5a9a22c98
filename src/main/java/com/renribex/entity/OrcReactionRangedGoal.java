package com.renribex.entity;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;

/**
 * Ranged goal that needs a run of unbroken line of sight before it stops to aim or fires. Players
 * get the longer delay.
 */
public class OrcReactionRangedGoal extends Goal {
    /**
     * Seven ticks of sight for player targets, against five for everything else.
     */
    public static final int PLAYER_REACTION_TICKS  = 7;
    private static final  int DEFAULT_REACTION_TICKS = 5;

    protected final Mob mob;
    protected final RangedAttackMob rangedAttackMob;

    private final double  speedModifier;
    private final int     attackInterval;
    private final float   attackRadius;
    private final float   attackRadiusSqr;

    private LivingEntity target;
    /**
     * -1 marks the cooldown as unseeded; the first tick after start seeds it by target type.
     */
    private int attackTime = -1;
    private int seeTime;

    public OrcReactionRangedGoal(RangedAttackMob mob, double speedModifier, int attackInterval, float attackRadius) {
        this.mob            = (Mob) mob;
        this.rangedAttackMob = mob;
        this.speedModifier  = speedModifier;
        this.attackInterval = attackInterval;
        this.attackRadius   = attackRadius;
        // Precomputed so the range check compares squared distances without a square root.
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public boolean canUse() {
        LivingEntity t = this.mob.getTarget();
        if (t != null && t.isAlive()) {
            this.target = t;
            // Also refreshes the cached target, which tick falls back to.
            return this.mob.canAttack(t);
        }
        return false;
    }

    public boolean canContinueToUse() {
        LivingEntity t = this.mob.getTarget();
        if (t != null && t.isAlive()) {
            this.target = t;
            return this.mob.canAttack(t);
        }
        return false;
    }

    public void start() {
        this.mob.setAggressive(true);
        this.attackTime = -1;
        this.seeTime    = 0;
        this.target     = this.mob.getTarget();
    }

    public void stop() {
        this.mob.setAggressive(false);
        this.target  = null;
        this.seeTime = 0;
    }

    public boolean requiresUpdateEveryTick() {
        return true;
    }

    public void tick() {
        LivingEntity t = this.mob.getTarget();
        // Falls back to the cached target when the mob's target has been cleared.
        if (t == null) t = this.target;
        if (t == null || !t.isAlive()) return;
        this.target = t;

        // Player targets get a longer reaction window before the AI stops to aim or fires.
        // Mob-on-mob combat uses the default shorter window.
        boolean targetIsPlayer = t instanceof Player;
        int reactionTicks = targetIsPlayer ? PLAYER_REACTION_TICKS : DEFAULT_REACTION_TICKS;

        double distSqr = this.mob.distanceToSqr(t.getX(), t.getY(), t.getZ());
        boolean hasSight = this.mob.getSensing().hasLineOfSight(t);

        // Track how long the mob has had the target in LOS.
        // Reset immediately if the target is occluded — the mob must be allowed
        // to close the gap and regain sight rather than holding an unreachable
        // range-stop position forever.
        if (hasSight) {
            this.seeTime++;
        } else {
            this.seeTime = 0;
        }

        // The mob stops only when it is in range and has had sight for reactionTicks. Otherwise it
        // keeps pathing, even when already in range.
        if (distSqr <= attackRadiusSqr && this.seeTime >= reactionTicks) {
            // In range and visible for reactionTicks — stop and aim.
            this.mob.getNavigation().stop();
        } else {
            // Either out of range or target is behind cover — path to it.
            this.mob.getNavigation().moveTo(t, this.speedModifier);
        }

        this.mob.getLookControl().setLookAt(t, 30.0F, 30.0F);

        // Seed attack timer so first shot happens immediately for player targets.
        if (this.attackTime < 0) {
            // Player targets can be shot as soon as the reaction window is met; other targets wait
            // a full interval first.
            this.attackTime = targetIsPlayer ? 0 : this.attackInterval;
        }

        // Decremented every tick, including the seeding tick, and clamped at 0.
        this.attackTime = Math.max(this.attackTime - 1, 0);

        // Fire only when cooldown has elapsed AND the reaction window has been met.
        if (this.attackTime <= 0 && hasSight && this.seeTime >= reactionTicks) {
            // The distance ratio, clamped to 0.1 to 1.0, becomes the attack power. At 10 blocks
            // with a radius of 20 it is 0.5.
            float f = (float) Math.sqrt(distSqr) / this.attackRadius;
            float pullForce = Mth.clamp(f, 0.1F, 1.0F);
            this.rangedAttackMob.performRangedAttack(t, pullForce);
            // Each shot resets the full interval.
            this.attackTime = this.attackInterval;
        }
    }
}
