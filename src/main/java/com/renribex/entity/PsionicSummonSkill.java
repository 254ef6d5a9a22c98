/*
 * Teleports allies to whoever hit the orc. The condition needs a non-orc attacker and at least one
 * living PrimitiveOrcEntity within 12 blocks, on the server. activate queries that area again,
 * plays cast effects, and tries to move allies to random points 2 to 3 blocks from the attacker,
 * stopping after three successes. The 240-tick cooldown starts as soon as activate runs on the
 * server, even if no teleport succeeds.
 */
package com.renribex.entity;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;

/**
 * 紧急召唤：受到攻击且范围内有其他原初兽人时，
 * 立即将最多 3 个兽人传送到攻击者身边协同作战。
 */
public class PsionicSummonSkill extends PsionicSkill {

    private static final double SEARCH_RADIUS = 12.0;
    private static final int MAX_SUMMON = 3;
    private static final double SPAWN_DISTANCE = 2.0;

    public PsionicSummonSkill() {
        super(240); // 12s 冷却
    }

    @Override
    public boolean condition(PsionicOrcEntity mob, LivingEntity attacker) {
        if (attacker == null || attacker instanceof OrcMob) return false;
        if (!(mob.level() instanceof ServerLevel)) return false;
        var others = mob.level().getEntitiesOfClass(
                PrimitiveOrcEntity.class,
                mob.getBoundingBox().inflate(SEARCH_RADIUS),
                e -> e.isAlive());
        return !others.isEmpty();
    }

    @Override
    public void activate(PsionicOrcEntity mob, LivingEntity attacker) {
        if (!(mob.level() instanceof ServerLevel sl)) return;

        resetCooldown();

        // 施法粒子
        sl.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                mob.getX(), mob.getY() + mob.getBbHeight() * 0.5, mob.getZ(),
                16, 0.5, 0.5, 0.5, 0.1);
        mob.playSound(SoundEvents.EVOKER_CAST_SPELL, 1.0f, 0.9f);

        // 传送最多 MAX_SUMMON 个兽人到攻击者身边
        List<PrimitiveOrcEntity> others = sl.getEntitiesOfClass(
                PrimitiveOrcEntity.class,
                mob.getBoundingBox().inflate(SEARCH_RADIUS),
                e -> e.isAlive());

        int summoned = 0;
        // Only successful teleports count toward MAX_SUMMON, so a failed attempt lets later allies
        // in the list be tried.
        for (PrimitiveOrcEntity ally : others) {
            if (summoned >= MAX_SUMMON) break;

            double oldX = ally.getX(), oldY = ally.getY(), oldZ = ally.getZ();
            // Picks a point on a circle around the attacker at a random angle and a distance in
            // [2, 3) at the attacker's Y; randomTeleport returns false when the spot is
            // unsuitable.
            double angle = sl.getRandom().nextDouble() * Math.PI * 2;
            double dist = SPAWN_DISTANCE + sl.getRandom().nextDouble() * 1.0;
            double tx = attacker.getX() + Math.cos(angle) * dist;
            double ty = attacker.getY();
            double tz = attacker.getZ() + Math.sin(angle) * dist;

            if (ally.randomTeleport(tx, ty, tz, true)) {
                summoned++;
                // The old coordinates were saved before the move, so portal particles appear at
                // both the departure and arrival points.
                sl.sendParticles(ParticleTypes.PORTAL, oldX, oldY + ally.getBbHeight() * 0.5, oldZ,
                        16, 0.3, 0.3, 0.3, 0.1);
                sl.sendParticles(ParticleTypes.PORTAL, ally.getX(), ally.getY() + ally.getBbHeight() * 0.5, ally.getZ(),
                        16, 0.3, 0.3, 0.3, 0.1);
            }
        }
    }
}
