package com.renribex.util;

import com.renribex.config.OrcConfig;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Shared aim-spread helper for Renribex mobs that fire projectiles. Keeps
 * accuracy identical across every shooter.
 *
 * The aim vector is jittered by a small angular margin (tunable via
 * {@link #spreadBonus()}) in yaw and pitch.
 */
public final class OrcAim {

    /**
     * Degrees of yaw/pitch jitter applied in every direction. Tuned by
     * {@code RANGED_SPREAD_BONUS_DEG} in {@link OrcConfig};
     * this constant is only used when the config value isn't
     * available yet.
     */
    public static final float SPREAD_BONUS_DEG = 1.5f;

    /**
     * Live spread-bonus value, falling back to
     * {@link #SPREAD_BONUS_DEG} when the config isn't loaded yet.
     */
    public static float spreadBonus() {
        try {
            return OrcConfig.RANGED_SPREAD_BONUS_DEG.get().floatValue();
        } catch (IllegalStateException configNotLoaded) {
            return SPREAD_BONUS_DEG;
        }
    }

    private OrcAim() {}

    /**
     * Return a unit vector roughly aligned with {@code dir} but perturbed by
     * up to {@link #spreadBonus()} in yaw and pitch.
     */
    public static Vec3 cone(Vec3 dir, RandomSource random) {
        return cone(dir, spreadBonus(), random);
    }

    /**
     * Variant taking an explicit spread angle (degrees). Pass {@code 0f} to
     * get the normalized direction back without jitter.
     */
    public static Vec3 cone(Vec3 dir, float degrees, RandomSource random) {
        Vec3 d = dir.normalize();
        // A spread of zero or less disables jitter entirely.
        if (degrees <= 0f) return d;

        double horiz = Math.sqrt(d.x * d.x + d.z * d.z);
        // The yaw convention matches the rebuild below: yaw 0 faces +Z and positive yaw turns
        // toward -X.
        float yaw   = (float) (Mth.atan2(-d.x, d.z) * (180.0 / Math.PI));
        float pitch = (float) (Mth.atan2(d.y, Math.max(horiz, 1.0e-6)) * (180.0 / Math.PI));

        // Each axis jitters uniformly within ±degrees, independently of the other. For example,
        // 1.5 gives up to ±1.5° of yaw and ±1.5° of pitch.
        yaw   += (random.nextFloat() * 2f - 1f) * degrees;
        pitch += (random.nextFloat() * 2f - 1f) * degrees;

        float sy = yaw * Mth.DEG_TO_RAD;
        float sp = pitch * Mth.DEG_TO_RAD;
        // This rebuilds the vector from yaw and pitch. Its length is cos²+sin², so the result is
        // unit length.
        return new Vec3(
                -Mth.sin(sy) * Mth.cos(sp),
                Mth.sin(sp),
                Mth.cos(sy) * Mth.cos(sp));
    }
}
