package com.renribex.util;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Damage helper that doesn't shove the victim — call {@link #hurt} wherever
 * a hit should land without the knockback.
 */
public final class NoKnockback {

    private NoKnockback() {
    }

    /**
     * Apply {@code damage} to {@code victim}; if the hit lands, the victim's
     * previous velocity is restored and the impulse flags are cleared so no
     * knockback is applied. Returns the result of {@link LivingEntity#hurt}.
     */
    public static boolean hurt(LivingEntity victim, DamageSource source, float damage) {
        // Velocity is captured before hurt(), since that call adds the knockback into delta
        // movement. Restoring it also undoes any other velocity change the hit made.
        Vec3 before = victim.getDeltaMovement();
        boolean hurt = victim.hurt(source, damage);
        // A hit that doesn't land leaves velocity and flags untouched.
        if (hurt) {
            victim.setDeltaMovement(before);
            // Clear the impulse flags hurt() set so the knockback isn't
            // synced to the client.
            victim.hasImpulse = false;
            victim.hurtMarked = false;
        }
        return hurt;
    }
}
