/*
 * Keeps the mob backing away from its attack target with hysteresis: the goal starts only inside 8
 * blocks but keeps running until the latched target is 12 or more blocks away or dead, so it does
 * not toggle at a single boundary.
 */
package com.renribex.entity.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Moves the mob away from its attack target once the target comes closer than KITE_NEAR blocks,
 * and keeps retreating until the target is KITE_FAR blocks away.
 */
public class KitingGoal extends Goal {
    private static final double KITE_NEAR = 8.0;
    private static final double KITE_FAR = 12.0;

    private final Mob mob;
    private LivingEntity target;

    public KitingGoal(Mob mob) {
        this.mob = mob;
        // Only MOVE is claimed, so goals that turn the head or body can still run while
        // retreating.
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        LivingEntity candidate = mob.getTarget();
        if (candidate == null || !candidate.isAlive()) return false;
        // Squared distances are compared, so this is 64 versus 144 for KITE_FAR below.
        if (mob.distanceToSqr(candidate) >= KITE_NEAR * KITE_NEAR) return false;
        target = candidate;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (target == null || !target.isAlive()) return false;
        return mob.distanceToSqr(target) < KITE_FAR * KITE_FAR;
    }

    @Override
    public void stop() {
        target = null;
        // Stopping navigation keeps the mob from walking on to the last retreat point after the
        // goal ends.
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (target == null) return;
        Vec3 fromTarget = mob.position().subtract(target.position());
        // Under 0.1 blocks apart the direction is undefined, so a random horizontal heading is
        // used instead.
        if (fromTarget.lengthSqr() < 0.01) {
            fromTarget = new Vec3(
                    Math.cos(mob.getRandom().nextDouble() * Math.PI * 2.0),
                    0.0,
                    Math.sin(mob.getRandom().nextDouble() * Math.PI * 2.0));
        }
        Vec3 away = fromTarget.normalize();
        // The target point is offset from the mob itself, re-aimed every tick; because away keeps
        // the vertical difference, a target far above or below shortens the horizontal step.
        double tx = mob.getX() + away.x * KITE_FAR;
        double tz = mob.getZ() + away.z * KITE_FAR;
        mob.getNavigation().moveTo(tx, mob.getY(), tz, 1.3);
    }
}
