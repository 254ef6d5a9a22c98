/*
 * Drives a ranged mob around its current target, keeping it at range and firing, in place of the
 * inherited ranged-attack behaviour. canUse caches the owner's live target, and that cached target
 * is what start, tick and stop work on. Each tick picks a movement zone from the distance to the
 * target: chase when beyond reach plus 15%, back away when closer than kiteDist, otherwise circle
 * the target. After moving, a shot is fired only when the cooldown has run out, the target is in
 * sight and the body faces it.
 */
package com.renribex.entity;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class OrcKitingRangedAttackGoal extends RangedAttackGoal {
    private final Mob owner;
    private final RangedAttackMob rangedMob;
    private final double speedModifier;
    /**
     * Ticks to wait between shots; the cooldown is reloaded with this after every shot.
     */
    private final int interval;
    private final float reach;
    /**
     * Distance below which the mob backs away; the four-argument constructor uses 10 blocks.
     */
    private final float kiteDist;
    private LivingEntity target;
    private int attackTime;
    private int seeTime;
    private int strafeTime;
    private boolean strafeClockwise;

    public OrcKitingRangedAttackGoal(RangedAttackMob mob, double speedModifier, int interval, float reach) {
        this(mob, speedModifier, interval, reach, 10.0f);
    }

    public OrcKitingRangedAttackGoal(RangedAttackMob mob, double speedModifier, int interval, float reach, float kiteDist) {
        super(mob, speedModifier, interval, reach);
        this.owner = (Mob)mob;
        this.rangedMob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        this.reach = reach;
        this.kiteDist = kiteDist;
        // Claiming move and look lets the goal selector keep other goals that need movement or
        // looking from running at the same time.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.owner.getTarget();
        if (target != null && target.isAlive()) {
            this.target = target;
            return true;
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        // Besides a live owner target, the goal also keeps running while the cached target is
        // alive and still beyond reach, so the mob can keep closing in after the owner drops its
        // target.
        return this.canUse() || this.target != null && this.target.isAlive() && this.owner.distanceToSqr(this.target) > (double)(this.reach * this.reach);
    }

    @Override
    public void start() {
        this.owner.setAggressive(true);
        this.attackTime = 0;
        this.seeTime = 0;
        this.strafeTime = 0;
        // The first strafe tick flips this at once, because strafeTime starts at 0, so the random
        // pick only sets which way the first circle goes.
        this.strafeClockwise = this.owner.getRandom().nextBoolean();
    }

    @Override
    public void stop() {
        this.owner.setAggressive(false);
        this.target = null;
        this.owner.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // The counters below count in ticks, so the goal has to tick every game tick.
        return true;
    }

    @Override
    public void tick() {
        if (this.target == null) {
            return;
        }
        double distSqr = this.owner.distanceToSqr(this.target.getX(), this.target.getY(), this.target.getZ());
        boolean seen = this.owner.getSensing().hasLineOfSight(this.target);
        this.seeTime = seen ? this.seeTime + 1 : 0;
        this.owner.getLookControl().setLookAt(this.target, 30.0f, 30.0f);
        double dist = Math.sqrt(distSqr);
        // Example with reach 15 and kiteDist 10: beyond 17.25 blocks it chases, under 10 it backs
        // away, and between them it circles.
        if (dist > (double)(this.reach * 1.15f)) {
            this.owner.getNavigation().moveTo(this.target, this.speedModifier);
            this.strafeTime = 0;
        } else if (dist < (double)this.kiteDist) {
            this.owner.getNavigation().stop();
            this.strafeMove(-1.0f, 0.0f);
        } else {
            this.owner.getNavigation().stop();
            // Each circling spell lasts 30 to 79 ticks, and then the direction reverses.
            if (this.strafeTime <= 0) {
                this.strafeClockwise = !this.strafeClockwise;
                this.strafeTime = 30 + this.owner.getRandom().nextInt(50);
            }
            --this.strafeTime;
            this.strafeMove(0.0f, this.strafeClockwise ? 1.0f : -1.0f);
        }
        // A cooldown tick still lets the movement above run, but no shot is fired in it.
        if (this.attackTime > 0) {
            --this.attackTime;
            return;
        }
        if (!seen) {
            return;
        }
        double dx = this.target.getX() - this.owner.getX();
        double dz = this.target.getZ() - this.owner.getZ();
        // Gives the yaw that faces the target, in degrees, so it can be compared with the body's
        // own yaw.
        float aimYaw = (float)(Mth.atan2(-dx, dz) * 57.29577951308232);
        if (Math.abs(Mth.degreesDifference(this.owner.getYRot(), aimYaw)) > 45.0f) {
            return;
        }
        // Shot strength grows with distance: with reach 15, a target at 6 blocks gives 0.4. It is
        // floored at 0.1 and capped at 1.0, which also covers the chase band.
        float velocity = Mth.clamp((float)dist / this.reach, 0.1f, 1.0f);
        this.rangedMob.performRangedAttack(this.target, velocity);
        this.attackTime = this.interval;
    }

    /**
     * Navigation is stopped before every call, so path following does not fight these direct
     * move-control inputs. Movement runs at 60% of the goal speed.
     */
    private void strafeMove(float forward, float sideways) {
        MoveControl moveControl = this.owner.getMoveControl();
        moveControl.strafe(forward, sideways);
        this.owner.lookAt(this.target, 30.0f, 30.0f);
        this.owner.setSpeed((float)this.speedModifier * 0.6f);
    }
}
