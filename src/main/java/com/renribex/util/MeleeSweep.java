package com.renribex.util;

import com.renribex.entity.MeleeOrcMob;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Handles the melee “sweep” hook: particle, sound, and
 * splash damage to valid victims around the attacker.
 *
 * <p>All per-mob tuning comes from {@link MeleeOrcMob}. This class just wires
 * the result into the world. </p>
 */
public final class MeleeSweep {

    /** Forward offset of the sweep particle, as a fraction of the radius. */
    private static final double ARC_RADIUS_RATIO = 0.85;
    /** Particle spawn height as a fraction of the attacker's hitbox. */
    private static final double ARC_HEIGHT_RATIO = 0.55;

    private MeleeSweep() {
    }

    /**
     * Fire the sweep described by {@code attacker}'s {@link MeleeOrcMob} API.
     *
     * <p>The primary target is excluded from splash damage. Victims are
     * damaged without knockback, and
     * {@link MeleeOrcMob#onSweep} is notified with the resulting victim list
     * so the mob can trigger any effects that depend on it. </p>
     *
     * <p>No-op if {@code attacker} isn't a {@link MeleeOrcMob} or its sweep
     * can't fire this swing.</p>
     */
    public static void trigger(LivingEntity attacker, LivingEntity primary) {
        if (!(attacker instanceof MeleeOrcMob mob)) {
            return;
        }
        if (!mob.canSweep()) {
            return;
        }
        // A radius of zero or less disables the whole sweep, and onSweep is not called either.
        double radius = mob.sweepRadius();
        if (radius <= 0) {
            return;
        }
        // The client side stops here, so effects, damage and onSweep only ever run on the server.
        if (!(attacker.level() instanceof ServerLevel sl)) {
            return;
        }

        spawnSweep(sl, attacker, radius);
        playSweepSound(attacker, mob);

        List<LivingEntity> victims = collectVictims(attacker, mob, primary, radius);
        float ratio = mob.sweepDamageRatio();
        if (ratio > 0 && !victims.isEmpty()) {
            applySweepDamage(sl, attacker, mob, victims, ratio);
        }

        // This runs even when the list is empty or the ratio is zero, so the mob sees every sweep
        // that fired.
        mob.onSweep(attacker, primary, victims);
    }

    private static void spawnSweep(ServerLevel sl, LivingEntity attacker, double radius) {
        double yaw = Math.toRadians(attacker.getYRot());
        // The sweep particle sits in front of the attacker: yaw 0 points along +Z, hence -sin for
        // X and cos for Z. For example, radius 3 puts it 2.55 blocks ahead.
        double r = radius * ARC_RADIUS_RATIO;
        sl.sendParticles(
                ParticleTypes.SWEEP_ATTACK,
                attacker.getX() - Math.sin(yaw) * r,
                attacker.getY() + attacker.getBbHeight() * ARC_HEIGHT_RATIO,
                attacker.getZ() + Math.cos(yaw) * r,
                1, 0.0, 0.0, 0.0, 0.0);
    }

    private static void playSweepSound(LivingEntity attacker, MeleeOrcMob mob) {
        SoundEvent sound = mob.sweepSound();
        if (sound == null) {
            return;
        }
        // The pitch is random in 0.9 to 1.1.
        attacker.level().playSound(null,
                attacker.getX(), attacker.getY(), attacker.getZ(),
                sound, SoundSource.HOSTILE,
                mob.sweepSoundVolume(),
                0.9f + attacker.getRandom().nextFloat() * 0.2f);
    }

    private static List<LivingEntity> collectVictims(LivingEntity attacker, MeleeOrcMob mob,
            LivingEntity primary, double radius) {
        double tolerance = mob.sweepVerticalTolerance();
        // The inflated box is only a broad filter. The squared-distance check then limits hits to
        // a sphere around the attacker's feet, so a victim must pass both the vertical tolerance
        // and the radius.
        List<LivingEntity> found = attacker.level().getEntitiesOfClass(LivingEntity.class,
                attacker.getBoundingBox().inflate(radius, tolerance, radius),
                e -> e != primary
                        && mob.isSweepVictim(attacker, e)
                        && attacker.distanceToSqr(e) <= radius * radius);
        // Nearest-first so a hit limit always prioritizes the closest
        // targets. getEntitiesOfClass doesn't promise iteration order.
        List<LivingEntity> victims = new ArrayList<>(found);
        // Sorting by the same squared distance as the filter means the hit limit below takes the
        // nearest victims first.
        victims.sort(Comparator.comparingDouble(attacker::distanceToSqr));
        return victims;
    }

    private static void applySweepDamage(ServerLevel sl, LivingEntity attacker, MeleeOrcMob mob,
            List<LivingEntity> victims, float ratio) {
        // Sweep damage is attack damage times the ratio. For example, 8 × 0.5 gives 4.
        float base = (float) attacker.getAttributeValue(Attributes.ATTACK_DAMAGE);
        float damage = base * ratio;
        if (damage <= 0f) {
            return;
        }
        int limit = mob.sweepHitLimit();
        int applied = 0;
        for (LivingEntity victim : victims) {
            // A limit of zero or less means unlimited.
            if (limit > 0 && applied >= limit) {
                break;
            }
            // Clear i-frames so a freshly-struck mob still takes the sweep hit
            victim.invulnerableTime = 0;
            // Only hits that land count toward the limit, so a victim that ignores the damage
            // doesn't use up a slot.
            if (NoKnockback.hurt(victim, attacker.level().damageSources().mobAttack(attacker), damage)) {
                applied++;
                sl.sendParticles(ParticleTypes.CRIT,
                        victim.getX(), victim.getY() + victim.getBbHeight() * 0.6, victim.getZ(),
                        4, 0.25, 0.25, 0.25, 0.1);
            }
        }
    }
}
