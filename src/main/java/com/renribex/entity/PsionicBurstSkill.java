/*
 * Defines an area skill for the psionic orc. The condition holds only on the server, and only when
 * at least three entities passing isHostile stand inside the mob's bounding box grown by RADIUS.
 * activate runs the same filtered query again and damages and pushes each match outward. Both
 * methods share isHostile, so the entities that trigger the skill and the entities it hits follow
 * the same rules. The 240-tick cooldown starts when activate runs on a server level.
 */
package com.renribex.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

public class PsionicBurstSkill extends PsionicSkill {
    private static final double RADIUS = 5.0;

    public PsionicBurstSkill() { super(240); }

    /**
     * Counts living enemies, players and iron golems, but excludes anything implementing OrcMob,
     * so orcs are never counted or hit even when they also implement Enemy.
     */
    private static boolean isHostile(LivingEntity e) {
        return e != null && e.isAlive()
                && !(e instanceof OrcMob)
                && (e instanceof Enemy || e instanceof Player || e instanceof IronGolem);
    }

    @Override
    public boolean condition(PsionicOrcEntity mob, LivingEntity target) {
        if (!(mob.level() instanceof ServerLevel)) return false;
        return mob.level().getEntitiesOfClass(LivingEntity.class,
                mob.getBoundingBox().inflate(RADIUS), PsionicBurstSkill::isHostile).size() >= 3;
    }

    @Override
    public void activate(PsionicOrcEntity mob, LivingEntity target) {
        if (!(mob.level() instanceof ServerLevel level)) return;
        resetCooldown();
        mob.playSound(SoundEvents.EVOKER_CAST_SPELL, 1.0F, 0.8F);
        DustParticleOptions particle = new DustParticleOptions(new Vector3f(0.4F, 1.0F, 0.5F), 1.6F);
        level.sendParticles(particle, mob.getX(), mob.getY() + mob.getBbHeight() * 0.5, mob.getZ(),
                50, RADIUS * 0.6, 1.0, RADIUS * 0.6, 0.05);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                mob.getBoundingBox().inflate(RADIUS), PsionicBurstSkill::isHostile)) {
            e.hurt(mob.damageSources().magic(), 10.0F);
            // Knockback direction is the horizontal unit vector from mob to entity; for example
            // dx=3, dz=4 gives len 5 and direction (0.6, 0.8). An entity at the same X/Z has len
            // near zero and is skipped, which avoids dividing by zero.
            double dx = e.getX() - mob.getX(), dz = e.getZ() - mob.getZ();
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len > 0.0001) e.knockback(1.0, dx / len, dz / len);
        }
    }
}
