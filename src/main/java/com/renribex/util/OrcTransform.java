package com.renribex.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Utility for orc variant transformations. Preserves the donor's current
 * health ratio so the swap feels seamless.
 */
public final class OrcTransform {

    private OrcTransform() {}

    /**
     * Replace {@code from} with a freshly-constructed {@code toType} at the
     * same position. Health is preserved as a ratio, so a badly wounded
     * orc stays proportionally wounded after the swap.
     *
     * @param from donor entity (will be discarded)
     * @param toType new orc variant to spawn
     * @param sound optional transform sound (may be null)
     * @return the new entity, or null if the server-side preconditions fail
     */
    public static <T extends Mob> T transformTo(
            Mob from,
            EntityType<T> toType,
            @Nullable SoundEvent sound) {
        // Snapshot health BEFORE discard so we can reapply it on the new body.
        float pct = from.getHealth() / Math.max(from.getMaxHealth(), 1f);
        // The ratio above floors max health at 1 so a zero max can't divide by zero. For example,
        // 6 of 24 health passes 0.25.
        return transformTo(from, toType, sound, pct);
    }

    /**
     * Same as {@link #transformTo(Mob, EntityType, SoundEvent)} but with an
     * explicit fractional health ratio.
     *
     * @param healthRatio 0..1; floor of 5% is applied to prevent 1-tick death
     */
    public static <T extends Mob> T transformTo(
            Mob from,
            EntityType<T> toType,
            @Nullable SoundEvent sound,
            float healthRatio) {
        return doTransform(from, toType, sound, healthRatio, false);
    }

    /**
     * Replace {@code from} with a fresh {@code toType} entity at the same
     * position, transferring aggro and at full health, but without
     * any of the usual transformation fanfare — no particles, no
     * sound, no transform-time stamp.
     */
    public static <T extends Mob> T replaceSilently(Mob from, EntityType<T> toType) {
        return doTransform(from, toType, null, 1.0f, true);
    }

    private static <T extends Mob> T doTransform(
            Mob from,
            EntityType<T> toType,
            @Nullable SoundEvent sound,
            float healthRatio,
            boolean silent) {
        // On the client this returns null before any effect, spawn or discard happens.
        if (from.level().isClientSide || !(from.level() instanceof ServerLevel sl)) return null;

        // Particles + sound mark the transformation; the `silent` flag opts
        // out of them.
        if (!silent) {
            sl.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    from.getX(), from.getY() + 1.0, from.getZ(),
                    60, 0.5, 0.7, 0.5, 0.35);
            // With no sound given, this falls back to the zombie villager cure sound.
            sl.playSound(null, from.getX(), from.getY(), from.getZ(),
                    sound != null ? sound : SoundEvents.ZOMBIE_VILLAGER_CURE,
                    SoundSource.NEUTRAL, 1.0f, 1.0f);
        }

        T to = toType.create(sl);
        if (to == null) return null;

        double x = from.getX();
        double z = from.getZ();
        double y = from.getY();

        // Walk down from the donor's feet (up to 8 blocks) until the first
        // non-air block and place the new orc on top of it, so a swap that
        // happens mid-air doesn't leave the new body floating.
        BlockPos bp = BlockPos.containing(x, y, z);
        // If nothing non-air is found within 8 blocks, y stays at the donor's own height.
        for (int dy = 0; dy < 8; dy++) {
            if (!to.level().getBlockState(bp).isAir()) {
                // Any non-air block counts, fluids and plants included. For example, a donor at y
                // 70.4 above a first non-air block at 67 lands at 68.0.
                y = bp.getY() + 1.0;
                break;
            }
            bp = bp.below();
        }

        // to.level() is sl here, because the entity was created with sl.
        to.setPos(x, y, z);
        to.setYRot(from.getYRot());
        to.yBodyRot = from.getYRot();
        to.yHeadRot = from.getYRot();

        if (!silent) {
            // Record when this transformation happened; silent swaps skip
            // the stamp.
            to.getPersistentData().putLong(
                    "renribex_last_transform", sl.getGameTime());
        }
        // The ratio is floored at 5%. For example, 0.01 on a 40-health orc gives 2.0.
        to.setHealth(to.getMaxHealth() * Math.max(healthRatio, 0.05f));

        // Transfer target so the newly-transformed orc keeps chasing the
        // same enemy instead of dropping threat state mid-fight.
        LivingEntity target = from.getTarget();
        // A dead target is not carried over, so the new orc starts without one.
        if (target != null && target.isAlive()) to.setTarget(target);

        // The new orc is added before the donor is discarded, so both exist briefly within the
        // same tick.
        sl.addFreshEntity(to);
        from.discard();
        return to;
    }
}
