package com.renribex.util;

import com.renribex.ModParticles;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Shared mind-reaper VFX emitters (Space-Glow shell, orbit, and veil).
 *
 * <p>Each emitter picks a random position around the target per call, so
 * there's no need to keep per-particle state.
 */
public final class MindFx {

    private MindFx() {}

    /**
     * Shell of particles hugging the body, with an occasional cap above the
     * head. A small random drift with a slight upward bias keeps the shell
     * from looking rigid.
     */
    public static void shell(ServerLevel sl, LivingEntity t, int phaseTick, RandomSource rnd) {
        // The shell sits 0.22 outside the hitbox. For example, width 0.6 gives halfW 0.52.
        double halfW = t.getBbWidth() * 0.5 + 0.22;
        double h = t.getBbHeight();
        double px;
        double pz;
        double py;
        // One in five particles goes into the cap above the head.
        if (rnd.nextDouble() < 0.2) {
            double ang = rnd.nextDouble() * Math.PI * 2.0;
            double r = rnd.nextDouble() * halfW;
            px = t.getX() + Math.cos(ang) * r;
            pz = t.getZ() + Math.sin(ang) * r;
            py = t.getY() + h + 0.1 + rnd.nextDouble() * 0.25;
        } else {
            // The phase front advances +0.30 rad per tick. The veil uses -0.18, so the two rotate
            // opposite ways.
            double ang = phaseTick * 0.30 + rnd.nextDouble() * 0.9;
            // The radius spans 0.85 to 1.2 times halfW, so particles straddle the shell line.
            double r = halfW * (0.85 + rnd.nextDouble() * 0.35);
            px = t.getX() + Math.cos(ang) * r;
            pz = t.getZ() + Math.sin(ang) * r;
            // The max(0.1, ...) keeps a positive height span even for very short hitboxes.
            py = t.getY() + 0.05 + rnd.nextDouble() * Math.max(0.1, h - 0.05);
        }
        // Random drift velocity: small horizontal spread in both directions
        // and a small upward-only vertical component.
        double dx = (rnd.nextDouble() - 0.5) * 2.0 * 0.014;
        double dz = (rnd.nextDouble() - 0.5) * 2.0 * 0.014;
        double dy = rnd.nextDouble() * 0.014;
        // With count 0, sendParticles treats dx/dy/dz as a velocity scaled by the final 1.0, not
        // as a random offset spread.
        sl.sendParticles(ModParticles.SPACE_GLOW_SHELL.get(), px, py, pz, 0, dx, dy, dz, 1.0);
    }

    /**
     * Large, twisting field drifting around the carrier — a mind-reaper
     * veil. Particles rotate opposite to the shell and orbit, and their
     * height spirals upward as the phase front advances around the body.
     */
    public static void veil(ServerLevel sl, LivingEntity t, int phaseTick, RandomSource rnd) {
        double halfW = t.getBbWidth() * 0.5 + 0.95;
        double h = t.getBbHeight();
        double ang = phaseTick * -0.18 + rnd.nextDouble() * 0.35;
        double r = halfW * (0.85 + rnd.nextDouble() * 0.4);
        double px = t.getX() + Math.cos(ang) * r;
        double pz = t.getZ() + Math.sin(ang) * r;
        // Height follows the angle around the body: the phase front climbs
        // from the feet upward as it advances, with some random jitter.
        double twoPi = Math.PI * 2.0;
        // The double modulo maps the decreasing, negative veil angle into [0, 2π) before scaling
        // it to 0..1. For example, -π/2 becomes 3π/2, which gives 0.75.
        double spiral = ((ang % twoPi) + twoPi) % twoPi / twoPi;
        // hFrac stays in 0..1: at most 0.75 from the spiral plus at most 0.25 of jitter.
        double hFrac   = spiral * 0.75 + rnd.nextDouble() * 0.25;
        double py = t.getY() + 0.05 + hFrac * Math.max(0.1, h + 0.35);
        // Tangential drift so the veil swirls around the body.
        double tvx = -Math.sin(ang) * 0.07;
        double tvz =  Math.cos(ang) * 0.07;
        double dy  = rnd.nextDouble() * 0.02;
        sl.sendParticles(ModParticles.SPACE_GLOW_VEIL.get(),
                px, py, pz, 0, tvx, dy, tvz, 1.0);
    }

    /** Rising ring orbiting between the shell and the veil. */
    public static void orbit(ServerLevel sl, LivingEntity t, int phaseTick, RandomSource rnd) {
        double ang = phaseTick * 0.18 + rnd.nextDouble() * 0.6;
        double r = (t.getBbWidth() * 0.5 + 0.55) * (0.9 + rnd.nextDouble() * 0.4);
        double px = t.getX() + Math.cos(ang) * r;
        double pz = t.getZ() + Math.sin(ang) * r;
        double py = t.getY() + 0.15 + rnd.nextDouble() * Math.max(0.1, t.getBbHeight() - 0.15);
        double tvx = -Math.sin(ang) * 0.055;
        double tvz =  Math.cos(ang) * 0.055;
        // Upward speed ranges from 0.045 to 0.085.
        double vy  = 0.045 + rnd.nextDouble() * 0.04000000000000001;
        sl.sendParticles(ModParticles.SPACE_GLOW_RISE.get(),
                px, py, pz, 0, tvx, vy, tvz, 1.0);
    }
}
