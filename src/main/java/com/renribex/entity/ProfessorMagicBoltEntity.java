/*
 * A guided bolt that flies fast without gravity and leaves a blue dust trail. When it detonates,
 * it sends enchant and dust particles and plays a chime, then deals magic damage to at most one
 * living entity. The constructor sets the flight fields inherited from the base class, and explode
 * reads maxDamage back as the damage for that single hit.
 */
package com.renribex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Guided magic bolt. It does no splash damage: on detonation only a single
 * nearby monster (preferably the current target) takes {@link #maxDamage}
 * as magic damage; the burst itself is particles and sound only.
 */
public class ProfessorMagicBoltEntity extends OrcGuidedProjectileEntity {

    /**
     * Setting explosionRadius to 0 and hasGravity to false tunes the inherited behaviour. A fuel
     * of 40 ticks and a hunt limit of 80 ticks bound how long the bolt keeps flying and steering.
     */
    public ProfessorMagicBoltEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        this.speed = 0.9;
        this.turnRate = 12F;
        this.fuelTicks = 40;
        this.explosionRadius = 0;
        this.maxDamage = 8F;
        this.hasGravity = false;
        this.proximityFuse = 0.8;
        this.maxHuntTicks = 80;
    }

    @Override
    protected void spawnTrailParticles() {
        Vec3 pos = position();
        // The dust colour is RGB (0.45, 0.72, 1.0) at size 1.1. It is spawned 0.1 above the bolt
        // with zero velocity, so the trail stays where it was placed.
        level().addParticle(new net.minecraft.core.particles.DustParticleOptions(
            new org.joml.Vector3f(0.45F, 0.72F, 1.0F), 1.1F),
            pos.x, pos.y + 0.1, pos.z, 0, 0, 0);
    }

    @Override
    protected void explode(net.minecraft.server.level.ServerLevel level, Vec3 p) {
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANT,
            p.x, p.y, p.z, 18, 0.35, 0.35, 0.35, 0.08);
        level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
            new org.joml.Vector3f(0.45F, 0.72F, 1.0F), 1.4F),
            p.x, p.y, p.z, 10, 0.25, 0.25, 0.25, 0.04);
        level.playSound(null, p.x, p.y, p.z, net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
            net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 1.4F);

        // Direct hit only — nearest qualifying living entity within a tight
        // radius. Never the shooter, a player, a villager or a Professor
        // faction mob; only monsters qualify.
        double r = 1.2;
        LivingEntity hit = null;
        // The current target is chosen before any scan if it is alive and its squared distance is
        // at most 1.44. For example, a target 1.1 blocks away gives 1.21, so it is hit directly.
        if (target instanceof LivingEntity t && t.isAlive() && t.distanceToSqr(p) <= r * r) {
            hit = t;
        } else {
            // Starting best at r squared means only entities strictly inside the 1.2 sphere can
            // win, even though the box below reaches about 2.08 blocks at its corners.
            double best = r * r;
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(p.x - r, p.y - r, p.z - r, p.x + r, p.y + r, p.z + r))) {
                if (e == getOwner() || e.isSpectator() || !e.isAlive()) continue;
                if (e instanceof Player || e instanceof Villager) continue;
                if (e instanceof ProfessorFactionMob) continue;
                if (!(e instanceof Monster)) continue;
                double dist = e.distanceToSqr(p);
                if (dist < best) { best = dist; hit = e; }
            }
        }
        if (hit != null) {
            // Clearing invulnerableTime first stops a recent hit from cancelling this damage.
            hit.invulnerableTime = 0;
            hit.hurt(level.damageSources().magic(), maxDamage);
        }
    }

    /**
     * Callers register the built type. The 0.2 by 0.2 hitbox keeps the bolt small.
     */
    public static EntityType.Builder<ProfessorMagicBoltEntity> entityTypeBuilder() {
        return EntityType.Builder.<ProfessorMagicBoltEntity>of(ProfessorMagicBoltEntity::new,
                MobCategory.MISC).sized(0.2F, 0.2F);
    }
}
