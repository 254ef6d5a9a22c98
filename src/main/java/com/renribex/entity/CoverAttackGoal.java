/*
 * Keeps an armed mob fighting its target from cover. The goal stays active while the target is
 * alive and within 1.5 times gun range. Each tick it chases the target when out of range or sight.
 * Otherwise it fires on a cooldown and, unless riding, either walks to a chosen spot or, every 30
 * ticks, samples nearby spots and keeps one whose score beats the current position by a margin.
 * Scores count solid blocks around the spot, add a roof bonus and spacing from friendly entities,
 * and subtract a penalty when the block facing the enemy is open.
 */
package com.renribex.entity;

import com.renribex.util.PlayerSide;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CoverAttackGoal extends Goal {

    /**
     * Engage distance multiplier: with a gun range of 20 the goal stays active out to 30 blocks.
     */
    private static final double ENGAGE_FACTOR = 1.5;
    private static final int EVAL_INTERVAL = 30;
    private static final double SEARCH_RADIUS = 6.0;
    private static final double SEARCH_MIN_RADIUS = 1.5;
    private static final int SEARCH_ATTEMPTS = 24;
    private static final int[] SEARCH_DY = { 0, 1, -1 };
    /**
     * A candidate is taken only if its score exceeds the current position's score plus this
     * amount.
     */
    private static final double IMPROVE_MARGIN = 2.0;
    private static final int ROOF_BONUS = 4;
    private static final double SEPARATION_DIST = 5.0;
    private static final double ALLY_SCAN_RADIUS = 8.0;
    /**
     * Multiplies the distance to the nearest friendly entity, capped at SEPARATION_DIST: an ally 3
     * blocks away adds 7.5, and the cap gives at most 12.5.
     */
    private static final double SPACING_WEIGHT = 2.5;
    private static final int CROWD_CHECK_INTERVAL = 10;
    // score penalty for a spot with no solid block between it and the enemy
    private static final double EXPOSED_PENALTY = -10.0;
    // ticks the mob may walk toward a chosen spot before giving it up
    private static final int SEEK_TIMEOUT_TICKS = 100;
    private static final double MOVE_SPEED = 1.0;

    private static final int[][] NEIGHBORS_8 = {
            { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 }, { 1, 1 }, { 1, -1 }, { -1, 1 }, { -1, -1 }
    };
    // unit steps (dx, dz) for the eight compass octants, in counter-clockwise order from +x,
    // indexed by round(atan2(dz, dx) / (pi/4)) & 7
    private static final int[][] DIR_8 = {
            { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 }, { -1, -1 }, { 0, -1 }, { 1, -1 }
    };

    private final Mob mob;
    private final GunMob gun;

    @Nullable private LivingEntity target;
    @Nullable private Vec3 spot;
    private int evalCooldown;
    private int crowdCooldown;
    private int cooldown;
    private int seekTicks;

    /**
     * The type bound makes the same object both a Mob and a GunMob, kept here as two views. The
     * MOVE and LOOK flags stop other goals with those flags from running at the same time.
     */
    public <T extends Mob & GunMob> CoverAttackGoal(T mob) {
        this.mob = mob;
        this.gun = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity t = mob.getTarget();
        if (t == null || !t.isAlive()) return false;
        if (mob.distanceTo(t) > gun.getGunRange() * ENGAGE_FACTOR) return false;
        target = t;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Reruns the start checks, so the cached target is refreshed every tick.
        return canUse();
    }

    @Override
    public void start() {
        target = mob.getTarget();
        spot = null;
        evalCooldown = 0;
        crowdCooldown = 0;
        seekTicks = 0;
        // With cooldown at zero, the first tick in range fires at once unless the gun is
        // reloading.
        cooldown = 0;
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
        target = null;
        spot = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        LivingEntity t = target;
        if (t == null || !t.isAlive()) return;
        mob.getLookControl().setLookAt(t, 30f, 30f);

        double dist = mob.distanceTo(t);
        float range = gun.getGunRange();
        boolean los = mob.getSensing().hasLineOfSight(t);

        // Without sight or range the chosen spot is dropped and the mob paths straight at the
        // target.
        if (!los || dist > range) {
            spot = null;
            seekTicks = 0;
            mob.getNavigation().moveTo(t, MOVE_SPEED);
            return;
        }

        // Firing comes before the passenger check, so a mounted mob still shoots.
        fireWithCadence(t, gun.isGunReloading());

        if (mob.isPassenger()) {
            spot = null;
            seekTicks = 0;
            return;
        }

        if (--crowdCooldown <= 0) {
            crowdCooldown = CROWD_CHECK_INTERVAL;
            // A nearby friendly entity forces the next search early, but only once the current
            // spot is reached or dropped.
            if (isCrowded()) evalCooldown = 0;
        }

        if (spot != null) {
            walkToSpot();
            return;
        }
        if (evalCooldown > 0) {
            evalCooldown--;
            // Between searches the mob holds position.
            mob.getNavigation().stop();
            return;
        }
        evalCooldown = EVAL_INTERVAL;
        // A null result leaves the mob standing until the next search, 30 ticks later.
        spot = findBetterSpot(t, range);
    }

    private void walkToSpot() {
        Vec3 s = spot;
        if (s == null) return;
        // Arrival counts within 1.1 blocks of the spot.
        if (mob.distanceToSqr(s.x, s.y, s.z) <= 1.1 * 1.1) {
            spot = null;
            seekTicks = 0;
            mob.getNavigation().stop();
            return;
        }
        if (++seekTicks > SEEK_TIMEOUT_TICKS) {
            spot = null;
            seekTicks = 0;
            mob.getNavigation().stop();
            return;
        }
        mob.getNavigation().moveTo(s.x, s.y, s.z, MOVE_SPEED);
    }

    private void fireWithCadence(LivingEntity t, boolean reloading) {
        // After a shot with interval 10, the next nine calls decrement and return, and the tenth
        // reaches zero and fires. The count only advances on ticks with sight and range, and a
        // reload leaves it at zero.
        if (cooldown > 0 && --cooldown > 0) return;
        if (reloading) return;
        gun.fireGunAt(t);
        cooldown = gun.getGunIntervalTicks();
    }

    @Nullable
    private Vec3 findBetterSpot(LivingEntity t, float range) {
        Level level = mob.level();
        Vec3 enemyPos = t.position();
        // The current position sets the bar, so best stays null unless some candidate clearly
        // improves on it.
        double bestScore = scoreAt(level, mob.blockPosition(), enemyPos) + IMPROVE_MARGIN;
        Vec3 best = null;

        for (int i = 0; i < SEARCH_ATTEMPTS; i++) {
            // Angle and radius are drawn independently, with the radius uniform in 1.5 to 6. Three
            // heights per sample give up to 72 candidates.
            double angle = mob.getRandom().nextDouble() * Math.PI * 2.0;
            double r = SEARCH_MIN_RADIUS + mob.getRandom().nextDouble() * (SEARCH_RADIUS - SEARCH_MIN_RADIUS);
            double x = mob.getX() + Math.cos(angle) * r;
            double z = mob.getZ() + Math.sin(angle) * r;
            for (int dy : SEARCH_DY) {
                BlockPos pos = BlockPos.containing(x, mob.getY() + dy, z);
                if (!canStandAt(level, pos)) continue;
                Vec3 stand = new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                // Candidates farther than gun range from the enemy's feet are skipped.
                if (stand.distanceTo(enemyPos) > range) continue;
                // the mob must still be able to shoot from the new spot, so skip spots the enemy can't see
                if (isBlockedFrom(stand, t)) continue;
                double score = scoreAt(level, pos, enemyPos);
                if (score > bestScore) {
                    bestScore = score;
                    best = stand;
                }
            }
        }
        return best;
    }

    private double scoreAt(Level level, BlockPos feet, Vec3 enemyPos) {
        int solid = 0;
        // Checks the 8 neighbours at foot and head level, 16 cells in all. Example: a wall along
        // one side (6 cells), a roof (4), an ally 2 blocks away (5) and front cover scores 15, or
        // 5 without front cover.
        for (int dy = 0; dy <= 1; dy++) {
            for (int[] d : NEIGHBORS_8) {
                if (level.getBlockState(feet.offset(d[0], dy, d[1])).blocksMotion()) solid++;
            }
        }
        if (level.getBlockState(feet.above(2)).blocksMotion()) solid += ROOF_BONUS;

        Vec3 at = new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
        // With no friendly entity in range the distance is Double.MAX_VALUE, which this min caps
        // at 5.
        double gap = Math.min(minAllyDistance(at), SEPARATION_DIST);
        double score = solid + SPACING_WEIGHT * gap;
        if (!hasFrontCover(level, feet, enemyPos)) score += EXPOSED_PENALTY;

        return score;
    }

    // true if the neighbouring block at foot level in the enemy's direction blocks motion
    public static boolean hasFrontCover(Level level, BlockPos feet, Vec3 enemyPos) {
        double dx = enemyPos.x - (feet.getX() + 0.5);
        double dz = enemyPos.z - (feet.getZ() + 0.5);
        // Maps the bearing to an octant. An enemy at dx 3, dz 3 gives pi/4 and k 1, so the step is
        // (1,1). An enemy at dx 3, dz -3 gives k -1, and the & 7 turns it into 7, so the step is
        // (1,-1). Both pi and -pi give index 4.
        int k = (int) Math.round(Math.atan2(dz, dx) / (Math.PI / 4.0));
        int[] dir = DIR_8[k & 7];
        return level.getBlockState(feet.offset(dir[0], 0, dir[1])).blocksMotion();
    }

    // horizontal distance to the nearest living friendly entity within the scan box
    private double minAllyDistance(Vec3 at) {
        // The box is a cube 16 blocks on a side, so allies up to about 11.3 blocks away diagonally
        // and 8 blocks above or below are counted.
        AABB box = new AABB(at, at).inflate(ALLY_SCAN_RADIUS);
        double best = Double.MAX_VALUE;
        for (LivingEntity ally : mob.level().getEntitiesOfClass(LivingEntity.class, box, e ->
                e != mob && e.isAlive() && PlayerSide.isFriendly(e))) {
            double dx = ally.getX() - at.x;
            double dz = ally.getZ() - at.z;
            best = Math.min(best, Math.sqrt(dx * dx + dz * dz));
        }
        return best;
    }

    private boolean isCrowded() {
        return minAllyDistance(mob.position()) < SEPARATION_DIST;
    }

    private boolean canStandAt(Level level, BlockPos pos) {
        // Needs solid ground below, and the mob's current bounding box, moved onto the block
        // centre, must collide with nothing.
        if (!level.getBlockState(pos.below()).blocksMotion()) return false;
        AABB box = mob.getBoundingBox().move(pos.getX() + 0.5 - mob.getX(), pos.getY() - mob.getY(),
                pos.getZ() + 0.5 - mob.getZ());
        return level.noCollision(mob, box);
    }

    // true if blocks obstruct the line from the enemy's eyes to the mob's eyes at the candidate spot
    private boolean isBlockedFrom(Vec3 stand, LivingEntity t) {
        // The ray runs from the enemy's eyes to the mob's eye height at the spot, using block
        // collision shapes and ignoring fluids. Any block hit means blocked.
        Vec3 from = new Vec3(t.getX(), t.getEyeY(), t.getZ());
        Vec3 to = new Vec3(stand.x, stand.y + mob.getEyeHeight(), stand.z);
        HitResult hit = mob.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mob));
        return hit.getType() != HitResult.Type.MISS;
    }
}
