package com.renribex.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class PsionicBlinkSkill extends PsionicSkill {
    private static final float TRIGGER_DISTANCE = 2.5f;
    private static final double BLINK_DISTANCE = 8.0;

    public PsionicBlinkSkill() {
        // 200 ticks is 10 s at 20 ticks per second.
        super(200); // 10s — short, since we only fire when an enemy is right on us.
    }

    @Override
    public boolean condition(PsionicOrcEntity mob, LivingEntity target) {
        if (target == null || !target.isAlive()) return false;
        // Never triggers on the client side.
        if (!(mob.level() instanceof ServerLevel)) return false;
        return mob.distanceTo(target) <= TRIGGER_DISTANCE;
    }

    @Override
    public void activate(PsionicOrcEntity mob, LivingEntity target) {
        if (!(mob.level() instanceof ServerLevel level)) return;
        // The cooldown is spent before teleporting, so a failed teleport still uses it.
        resetCooldown();

        // The start position is kept for the departure particles.
        double oldX = mob.getX();
        double oldY = mob.getY();
        double oldZ = mob.getZ();

        // Pick a direction away from the target: negate the
        // direction-to-target vector on the horizontal plane.
        Vec3 awayDir = new Vec3(mob.getX() - target.getX(), 0, mob.getZ() - target.getZ());
        // With mob and target at the same horizontal spot there is no away direction, so it falls
        // back to +X.
        if (awayDir.lengthSqr() < 0.0001) {
            awayDir = new Vec3(1, 0, 0);
        }
        awayDir = awayDir.normalize();
        // The point lies 8 blocks horizontally from the target's side, at the current height.
        double dx = mob.getX() + awayDir.x * BLINK_DISTANCE;
        double dy = mob.getY();
        double dz = mob.getZ() + awayDir.z * BLINK_DISTANCE;

        // randomTeleport lets vanilla find a safe landing spot and cancel
        // the teleport if there is none.
        mob.randomTeleport(dx, dy, dz, true);

        level.sendParticles(ParticleTypes.PORTAL, oldX, oldY + mob.getBbHeight() * 0.5, oldZ,
            24, 0.3, 0.3, 0.3, 0.1);
        // Read after the teleport. If it failed, both bursts appear at the same spot.
        level.sendParticles(ParticleTypes.PORTAL, mob.getX(), mob.getY() + mob.getBbHeight() * 0.5, mob.getZ(),
            24, 0.3, 0.3, 0.3, 0.1);
        mob.playSound(SoundEvents.ENDERMAN_TELEPORT, 1.0f, 1.0f);
    }
}
