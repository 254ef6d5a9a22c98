/*
 * Configures a gravity-free, sharply turning guided bolt for the psionic orc, with a green dust
 * trail. On explode it shows particles and plays a chime. It then deals magic damage to living
 * entities inside a sphere of explosionRadius, scaled linearly from maxDamage at the centre to
 * zero at the edge. The owner, spectators and orc mobs are skipped.
 */
package com.renribex.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Psionic Orc's straight-flying homing bolt. Fast homing that fades fast. */
public class PsionicBoltEntity extends OrcGuidedProjectileEntity {

    public PsionicBoltEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        // These inherited tuning fields are set in the constructor, so they apply before the first
        // tick.
        this.speed = 0.6;
        this.turnRate = 6.0f;
        this.fuelTicks = 60; // ~3s
        this.explosionRadius = 1.2;
        this.maxDamage = 2.0f;
        this.hasGravity = false; // straight fly
        this.proximityFuse = 1.0; // small proximity fuse
        this.maxHuntTicks = 80;
    }

    @Override
    protected void spawnTrailParticles() {
        Vec3 pos = position();
        this.level().addParticle(new DustParticleOptions(new Vector3f(0.4f, 1.0f, 0.5f), 1.1f),
            pos.x, pos.y + 0.2, pos.z, 0, 0, 0);
    }

    @Override
    protected void explode(ServerLevel level, Vec3 p) {
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, p.x, p.y, p.z, 14, 0.4, 0.4, 0.4, 0.05);
        level.sendParticles(new DustParticleOptions(new Vector3f(0.4f, 1.0f, 0.5f), 1.4f),
            p.x, p.y, p.z, 8, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, p.x, p.y, p.z, SoundEvents.AMETHYST_BLOCK_CHIME, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 1.2f);

        double r = explosionRadius;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(p.x - r, p.y - r, p.z - r, p.x + r, p.y + r, p.z + r))) {
            if (e == this.getOwner() || e.isSpectator()) continue;
            if (e instanceof com.renribex.entity.OrcMob) continue;
            double dist = e.distanceToSqr(p);
            if (dist > r * r) continue;
            // Linear falloff: with r 1.2, a target 0.6 away gets 0.5 of maxDamage, which is 1.0.
            // At the edge, falloff and damage fall to 0.
            float falloff = (float) (1.0 - Math.sqrt(dist) / r);
            float dmg = maxDamage * falloff;
            // Damage is only dealt while the bolt's owner is a living entity. With no owner, or a
            // non-living one, the blast hurts no one.
            if (dmg <= 0 || !(this.getOwner() instanceof net.minecraft.world.entity.LivingEntity orcOwner)) continue;
            e.hurt(level.damageSources().magic(), dmg);
        }
    }

    /**
     * Registers a 0.3 by 0.3 hitbox in the MISC category, the usual category for projectiles.
     */
    public static net.minecraft.world.entity.EntityType.Builder<PsionicBoltEntity> entityTypeBuilder() {
        return net.minecraft.world.entity.EntityType.Builder.<PsionicBoltEntity>of(PsionicBoltEntity::new,
            net.minecraft.world.entity.MobCategory.MISC).sized(0.3f, 0.3f);
    }
}
