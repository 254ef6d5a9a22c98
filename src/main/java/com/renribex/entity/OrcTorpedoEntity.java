/*
 * A guided projectile tuned as an underwater torpedo. The constructor overrides the parent's
 * tuning fields, and the two overrides supply a bubble trail and a splash burst on detonation. The
 * submarine fires these in pairs, passing its target and a damage value of 18.
 */
package com.renribex.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class OrcTorpedoEntity extends OrcGuidedProjectileEntity {

    public OrcTorpedoEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        this.speed         = 0.7;
        this.turnRate      = 8.0f;
        this.fuelTicks     = 300;       // ~15 seconds
        this.explosionRadius = 5.0;
        this.maxDamage     = 18.0f;
        // Without gravity, the torpedo keeps its depth unless guidance turns it.
        this.hasGravity    = false;
        this.proximityFuse = 2.5;
        this.maxHuntTicks  = 120;       // ~6 seconds
        this.maxHealthPercent = 0.35;
    }

    @Override
    protected void spawnTrailParticles() {
        Vec3 pos = this.position();
        level().addParticle(ParticleTypes.BUBBLE,     pos.x, pos.y + 0.2, pos.z, 0, 0.05, 0);
        level().addParticle(ParticleTypes.BUBBLE_POP, pos.x, pos.y + 0.3, pos.z, 0, 0.02, 0);
    }

    @Override
    protected void onExplodeEffects(ServerLevel server, Vec3 pos) {
        // The splash burst is sent from the server, so nearby clients see it.
        server.sendParticles(ParticleTypes.SPLASH,
                pos.x, pos.y + 0.3, pos.z, 20, 0.6, 0.4, 0.6, 0.08);
    }

    public static EntityType.Builder<OrcTorpedoEntity> entityTypeBuilder() {
        // A 0.4 block hitbox.
        return EntityType.Builder.<OrcTorpedoEntity>of(OrcTorpedoEntity::new, MobCategory.MISC)
                .sized(0.4f, 0.4f);
    }
}
