/*
 * Makes a melee orc dash toward its target over a fixed number of ticks by writing its horizontal
 * velocity directly. canUse checks the lunge settings, the mob's state, the shared mobility
 * cooldown and whether the target distance lies within a band. start works out the dash length
 * from distance and speed, stamps the cooldown and plays effects. Each tick re-aims at the target
 * and sets the velocity until the tick count reaches that length.
 */
package com.renribex.entity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class OrcLungeGoal extends Goal {
    /**
     * Every lunge lasts between 2 and 20 ticks, whatever the distance and speed settings give.
     */
    private static final int MIN_LUNGE_TICKS = 2;
    private static final int MAX_LUNGE_TICKS = 20;

    private final OrcBaseEntity mob;
    private Vec3 direction = Vec3.ZERO;
    private int lungeTicks;
    private int lungeDuration;

    public OrcLungeGoal(OrcBaseEntity mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        if (!(mob instanceof MeleeOrcMob melee)) {
            return false;
        }
        if (!melee.hasLunge()) {
            return false;
        }
        if (mob.isPassenger() || mob.isDeadOrDying() || mob.isNoAi()) {
            return false;
        }
        if (mob.isInWater() || mob.isInLava()) {
            return false;
        }
        // start stamps the game time through markMobilityUsed, and this check reads that stamp
        // with the dodge cooldown length.
        if (!mob.mobilityReady(melee.dodgeCooldownTicks())) {
            return false;
        }
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        double dist = horizontalDistanceTo(target);
        // Both ends of the band are inclusive and measured horizontally only, so height
        // differences do not count.
        return dist >= melee.lungeMinDistance() && dist <= melee.lungeMaxDistance();
    }

    @Override
    public void start() {
        MeleeOrcMob melee = (MeleeOrcMob) mob;
        lungeTicks = 0;
        lungeDuration = computeLungeTicks(melee.lungeDistance(), melee.lungeSpeed());
        direction = directionTo(mob.getTarget());
        mob.getNavigation().stop();
        // Stamping the time here starts the cooldown the moment the lunge begins, not when it
        // ends.
        mob.markMobilityUsed(mob.level().getGameTime());
        mob.triggerAfterimage();
        mob.level().playSound(null, mob.getX(), mob.getY(), mob.getZ(),
            SoundEvents.PHANTOM_FLAP, SoundSource.HOSTILE, 0.4f,
            1.0f + mob.getRandom().nextFloat() * 0.2f);
    }

    @Override
    public boolean canContinueToUse() {
        // The lunge ends only by time, death or mounting: losing the target keeps the last
        // direction until the time runs out.
        return lungeTicks < lungeDuration && mob.isAlive() && !mob.isPassenger();
    }

    @Override
    public void stop() {
        lungeTicks = 0;
        direction = Vec3.ZERO;
    }

    @Override
    public void tick() {
        MeleeOrcMob melee = (MeleeOrcMob) mob;
        lungeTicks++;
        // Navigation is stopped every tick, so a path set by another goal cannot override the dash
        // velocity.
        mob.getNavigation().stop();

        LivingEntity target = mob.getTarget();
        if (target != null && target.isAlive()) {
            Vec3 next = directionTo(target);
            // When the target overlaps the mob horizontally, the previous direction is kept
            // instead of stopping.
            if (next.lengthSqr() > 1.0E-6D) {
                direction = next;
            }
        }

        // lungeSpeed is treated as blocks per second: a speed of 10 moves 0.5 blocks each tick.
        double perTick = melee.lungeSpeed() / 20.0D;
        Vec3 motion = mob.getDeltaMovement();
        // The vertical velocity is kept, so gravity and falling still apply during the dash.
        mob.setDeltaMovement(direction.x * perTick, motion.y, direction.z * perTick);
        // Clearing the strafe and forward inputs stops the mob's own movement inputs from adding
        // to the dash velocity.
        mob.setXxa(0.0f);
        mob.setZza(0.0f);
    }

    private Vec3 directionTo(LivingEntity target) {
        if (target == null) {
            return Vec3.ZERO;
        }
        double dx = target.getX() - mob.getX();
        double dz = target.getZ() - mob.getZ();
        Vec3 v = new Vec3(dx, 0.0D, dz);
        return v.lengthSqr() < 1.0E-6D ? Vec3.ZERO : v.normalize();
    }

    private double horizontalDistanceTo(LivingEntity target) {
        double dx = target.getX() - mob.getX();
        double dz = target.getZ() - mob.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static int computeLungeTicks(double distance, double speed) {
        // A zero or negative speed gives the minimum length instead of dividing by zero.
        if (speed <= 0.0D) {
            return MIN_LUNGE_TICKS;
        }
        // Example: distance 6 at speed 12 gives 10 ticks, while distance 6 at speed 2 gives 60,
        // which is clamped to 20.
        int ticks = (int) Math.round(distance / speed * 20.0D);
        return Mth.clamp(ticks, MIN_LUNGE_TICKS, MAX_LUNGE_TICKS);
    }
}
