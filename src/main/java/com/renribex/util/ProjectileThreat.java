package com.renribex.util;

import com.renribex.entity.OrcMob;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Finds {@link Projectile}s currently flying toward an orc so the
 * goal system can react (e.g. trigger a dodge). Projectiles fired by the
 * mob itself or by any orc are ignored.
 */
public final class ProjectileThreat {

    /** Extra box margin around the mob's AABB to catch near-miss threats. */
    private static final double SCAN_MARGIN = 1.5;
    /** Max look-ahead ray length when a projectile is nowhere near the mob yet. */
    private static final double MAX_LOOK_AHEAD = 16.0;

    private static double lookAhead(double detectRadius) {
        // The look-ahead is clamped to [1.5, 16]. For example, a radius of 24 gives 16 and a
        // radius of 1 gives 1.5.
        return Math.max(SCAN_MARGIN, Math.min(detectRadius, MAX_LOOK_AHEAD));
    }

    private ProjectileThreat() {}

    /**
     * Returns the nearest projectile currently flying toward {@code self}, or
     * null.
     *
     * @param detectRadius max distance (blocks) to consider a projectile
     * @param extraPredicate optional additional filter (e.g. owner must be a Player)
     */
    @Nullable
    public static Projectile findIncoming(
            LivingEntity self,
            double detectRadius,
            @Nullable Predicate<Entity> extraPredicate) {

        // A radius of zero or less disables the scan.
        if (detectRadius <= 0) return null;

        AABB body = self.getBoundingBox();
        AABB scan = body.inflate(SCAN_MARGIN);
        double ahead = lookAhead(detectRadius);

        // Cheap broad-phase: list all projectiles within detection range of the mob.
        List<Projectile> nearby = self.level().getEntitiesOfClass(
                Projectile.class,
                body.inflate(Math.max(detectRadius, SCAN_MARGIN)));

        Projectile best = null;
        double bestDist = Double.MAX_VALUE;

        for (Projectile projectile : nearby) {
            if (projectile.isRemoved() || !projectile.isAlive()) continue;
            if (!isThreat(self, projectile, extraPredicate)) continue;

            // Motion is taken from last tick's position to the current one, so a projectile that
            // isn't moving shows near-zero motion.
            Vec3 from = new Vec3(projectile.xo, projectile.yo, projectile.zo);
            Vec3 to   = projectile.position();
            Vec3 motion = to.subtract(from);
            double motionSqr = motion.lengthSqr();
            // Stationary projectiles are skipped here. This also avoids normalizing a zero vector
            // below.
            if (motionSqr < 1.0e-6) continue;

            // Only count projectiles moving *toward* the mob, not ones that
            // already passed.
            Vec3 toSelf = self.position().subtract(to);
            // A dot product of zero or less means the projectile is moving away from, or sideways
            // to, the mob's feet position.
            if (motion.dot(toSelf) <= 0) continue;

            // Already grazing the scan box, or will within lookAhead
            // distance along its current heading?
            boolean hitNow = scan.contains(to) || !scan.clip(from, to).isEmpty();
            boolean willHit = false;
            if (!hitNow) {
                // The ray is extended from the current position along the heading, by the clamped
                // look-ahead distance.
                Vec3 predictedEnd = to.add(motion.normalize().scale(ahead));
                willHit = !scan.clip(to, predictedEnd).isEmpty();
            }
            if (!hitNow && !willHit) continue;

            // The nearest threat is chosen by squared distance. On a tie, the first one found is
            // kept.
            double dist = self.distanceToSqr(projectile);
            if (dist < bestDist) {
                best = projectile;
                bestDist = dist;
            }
        }
        return best;
    }

    /** Overload without an extra predicate. */
    @Nullable
    public static Projectile findIncoming(LivingEntity self, double detectRadius) {
        return findIncoming(self, detectRadius, null);
    }

    private static boolean isThreat(
            LivingEntity self, Projectile projectile,
            @Nullable Predicate<Entity> extraPredicate) {

        // An owner may be null. A null owner passes both owner checks below.
        Entity owner = projectile.getOwner();
        // Ignore our own projectiles.
        if (owner == self) return false;
        // Orcs never dodge fire from other orcs.
        if (owner instanceof OrcMob) return false;
        // Otherwise caller-supplied predicate (default: any owner).
        if (extraPredicate != null && !extraPredicate.test(projectile)) return false;
        // Only react to projectiles at the same level — shouldn't happen, but cheap.
        return projectile.level() == self.level();
    }
}
