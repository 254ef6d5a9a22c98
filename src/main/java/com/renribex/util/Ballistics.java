package com.renribex.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Shared parabolic-launch maths for entities that throw projectiles with gravity. Gives each
 * caller the launching pitch (high or low arc) that connects a shot with a target at a known
 * horizontal distance and height-delta, plus the resulting flight time so moving-target
 * lead-compensation can predict forward.
 *
 * <p>A projectile launched with muzzle speed v and gravity g at launch pitch θ above
 * horizontal travels horizontal distance {@code d} when
 * {@code d * tan(θ) - g * d² / (2 * v² * cos²θ) = target_dy}. Solving for tan(θ) and then
 * pitch answers the inverse question ("what angle hits this point?"). g is fixed at 0.05
 * b/tick²; muzzle speed is passed in per-caller.</p>
 */
public final class Ballistics {

    /** Projectile gravity in blocks / tick². */
    public static final double GRAVITY = 0.05D;

    private Ballistics() {}

    /** Returned solution from {@link #solve}. {@code null} means the target is unreachable
     *  at this muzzle speed (solution complex). */
    public record Result(float yaw, float pitch, double flightTicks) {
        /** Forward unit vector that corresponds to this {@code yaw}/{@code pitch}, with
         *  positive pitch pointing upward. */
        public Vec3 direction() {
            float yr = yaw * ((float) Math.PI / 180F);
            float pr = pitch * ((float) Math.PI / 180F);
            return new Vec3(-Math.sin(yr) * Math.cos(pr), Math.sin(pr), Math.cos(yr) * Math.cos(pr));
        }
    }

    /**
     * Solve for the HIGH-ARC launching pitch — returns {@code null} when the target is out of
     * range. Flight time is horizontal-distance / (muzzleSpeed * cos(launchPitch)).
     *
     * <p>Formula rearranged for tan(θ):</p>
     * {@code tan(θ) = (v² ± sqrt(v⁴ - g·(g·d² + 2·Δh·v²))) / (g·d)}
     * where d is horizontal distance, Δh is (target_y - muzzle_y). Negative discriminant =
     * target out of ballistic envelope at this muzzle speed.
     */
    public static Result solve(Entity from, Vec3 to, double muzzleSpeed) {
        return solve(from, to, muzzleSpeed, /*highArc=*/true);
    }

    /**
     * Solve for either ballistic solution. High-arc uses the ADDITIVE square root in the
     * ballistic formula, producing a parabola with peak height well above either end;
     * low-arc uses the subtractive square root for a flatter flight.
     *
     * <p>Flight time is HIGHER for high-arc — so callers doing target-lead prediction
     * must use the arc-aware predictive solvers below so the predicted position uses the
     * right flight time.</p>
     */
    public static Result solve(Entity from, Vec3 to, double muzzleSpeed, boolean highArc) {
        Vec3 p = from.getEyePosition();
        double dx = to.x - p.x;
        double dy = to.y - p.y;
        double dz = to.z - p.z;
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d < 0.05D) return null;  // degenerate - target literally at muzzle
        double g = GRAVITY;
        double v2 = muzzleSpeed * muzzleSpeed;
        double disc = v2 * v2 - g * (g * d * d + 2.0D * dy * v2);
        if (disc < 0.0D) return null;  // out of range at this muzzle speed
        // Low-arc: smaller pitch (shallower flight). High-arc: larger pitch (parabola
        // climbs high over obstacles then drops on target).
        double u = highArc
                ? (v2 + Math.sqrt(disc)) / (g * d)   // LARGER root = higher arc
                : (v2 - Math.sqrt(disc)) / (g * d);   // SMALLER root = flatter arc
        double pitchRad = Math.atan(u);
        float pitch = (float) (pitchRad * (180.0D / Math.PI));
        double flightTicks = d * Math.sqrt(1.0D + u * u) / muzzleSpeed;
        // Yaw = horizontal bearing toward target (Minecraft convention: yaw=0 → +Z).
        float yaw = (float) (Math.atan2(-dx, dz) * (180.0D / Math.PI));
        return new Result(yaw, pitch, flightTicks);
    }

    /**
     * High-arc solve with ITERATIVE target-lead correction: compute initial solution against
     * the target's current position, then lead the position by
     * {@code target.velocity * flightTicks} and solve again.
     *
     * @param iterations number of lead-predictions to chain.
     */
    public static Result solvePredictive(Entity from, LivingEntity target,
                                           double muzzleSpeed, int iterations) {
        return solvePredictive(from, target, muzzleSpeed, iterations, /*highArc=*/true);
    }

    /** Arc-selectable variant — iterates lead prediction with the chosen arc's flight time
     *  so the predicted position matches where the parabola actually lands. */
    public static Result solvePredictive(Entity from, LivingEntity target,
                                           double muzzleSpeed, int iterations, boolean highArc) {
        Vec3 aim = target.getBoundingBox().getCenter();
        Result r = solve(from, aim, muzzleSpeed, highArc);
        Vec3 vel = target.getDeltaMovement();
        for (int i = 0; i < iterations && r != null; i++) {
            Vec3 predicted = new Vec3(
                    aim.x + vel.x * r.flightTicks,
                    aim.y,  // Y is not led — only horizontal drift is predicted
                    aim.z + vel.z * r.flightTicks);
            r = solve(from, predicted, muzzleSpeed, highArc);
        }
        return r;
    }

    /**
     * Solve with lead-prediction for GROUND-impact shots. Aims 0.3 blocks above the
     * target's feet instead of its bounding-box center, and keeps that height fixed
     * while leading the horizontal position.
     */
    public static Result solvePredictiveGround(Entity from,
                                                 LivingEntity target, double muzzleSpeed, int iterations,
                                                 boolean highArc) {
        Vec3 aim = new Vec3(target.getX(), target.getY() + 0.3D, target.getZ());
        Result r = solve(from, aim, muzzleSpeed, highArc);
        Vec3 vel = target.getDeltaMovement();
        for (int i = 0; i < iterations && r != null; i++) {
            Vec3 predicted = new Vec3(
                    aim.x + vel.x * r.flightTicks,
                    aim.y,  // COMMIT to feet level — drop any predicted Y change
                    aim.z + vel.z * r.flightTicks);
            r = solve(from, predicted, muzzleSpeed, highArc);
        }
        return r;
    }
}
