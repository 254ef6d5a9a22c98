/*
 * A harpoon flies straight at a fixed speed with gravity off, hurting living targets along its
 * path without knockback. Each tick it first ray-casts for an entity, which it damages without
 * stopping, then for a block. A block hit sets the synced grounded flag, zeroes velocity and
 * discards the harpoon. Yaw and pitch follow the velocity after each step. Only the server counts
 * lifetime, while the client draws trail bubbles and loops the GeckoLib "default" animation.
 */
package com.renribex.entity;

import com.renribex.util.NoKnockback;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Straight-flight harpoon projectile. Damages living targets it passes through
 * without knockback, marks itself grounded and is removed on block contact,
 * and despawns after {@link #MAX_LIFE} ticks of flight.
 */
public class OrcHarpoonEntity extends Projectile implements GeoEntity {

    /**
     * Blocks per tick, so a harpoon that never hits a block covers roughly 500 blocks before
     * MAX_LIFE removes it.
     */
    private static final double SPEED    = 2.5;
    private static final int    MAX_LIFE = 200;
    private static final float  DAMAGE   = 17f;

    /**
     * Synced to clients so isGrounded reports the same state on both sides.
     */
    private static final EntityDataAccessor<Boolean> DATA_GROUNDED =
            SynchedEntityData.defineId(OrcHarpoonEntity.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int life = 0;

    public OrcHarpoonEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_GROUNDED, false);
    }

    public boolean isGrounded() { return this.entityData.get(DATA_GROUNDED); }

    public void shoot(Entity owner, Vec3 from, Vec3 dir) {
        this.setOwner(owner);
        this.setPos(from.x, from.y, from.z);
        this.setDeltaMovement(dir.normalize().scale(SPEED));
    }

    @Override
    public void tick() {
        baseTick();

        Vec3 v = this.getDeltaMovement();
        // A stopped harpoon, whether grounded or not yet shot, skips collision, movement and the
        // lifetime count.
        if (v.lengthSqr() < 1e-6) return;

        Vec3 pos  = this.position();
        Vec3 next = pos.add(v);

        // Entity hits.
        EntityHitResult ehr = ProjectileUtil.getEntityHitResult(level(), this, pos, next,
                this.getBoundingBox().expandTowards(v).inflate(0.2), this::canHitEntity, 0f);
        // At most one entity is hit per tick, and flight continues afterwards, so the harpoon can
        // pass through several targets over successive ticks.
        if (ehr != null) onHitEntity(ehr);

        // Block hits end the flight.
        BlockHitResult bhr = level().clip(new ClipContext(pos, next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Blocks are checked after entities, so a target standing just in front of a wall is still
        // hit in the tick the harpoon strikes the wall.
        if (bhr.getType() != HitResult.Type.MISS) {
            onHitBlock(bhr); this.discard(); return;
        }

        this.setPos(next.x, next.y, next.z);

        // Yaw comes from atan2(-x, z) and pitch from the vertical over the horizontal speed. For
        // example, v = (0, 0, 2.5) gives yaw 0, while v = (-2.5, 0, 0) gives yaw 90.
        if (v.lengthSqr() > 1e-6) {
            this.setYRot((float)(Mth.atan2(-v.x, v.z) * (180.0 / Math.PI)));
            this.setXRot((float)(Mth.atan2(v.y, Math.sqrt(v.x * v.x + v.z * v.z)) * (180.0 / Math.PI)));
        }

        // The client returns before counting life, so removal at MAX_LIFE comes from the server's
        // discard.
        if (level().isClientSide) { spawnTrailParticles(); return; }
        life++;
        if (life > MAX_LIFE) this.discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        if (!(target instanceof LivingEntity le) || !le.isAlive()) return;
        if (le == this.getOwner()) return;
        // Clearing the hurt cooldown lets this hit land even when the target was damaged moments
        // earlier, such as by another harpoon.
        le.invulnerableTime = 0;
        // The harpoon is the direct source, and the owner is credited only when it is a
        // LivingEntity.
        NoKnockback.hurt(le, this.damageSources().mobProjectile(this,
                this.getOwner() instanceof LivingEntity lo ? lo : null), DAMAGE);
        this.playSound(SoundEvents.ARROW_HIT_PLAYER, 1.0f, 1.2f);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.BUBBLE, le.getX(), le.getY(0.5), le.getZ(),
                    8, 0.2, 0.2, 0.2, 0.04);
            sl.sendParticles(ParticleTypes.DAMAGE_INDICATOR, le.getX(), le.getY(0.5), le.getZ(),
                    4, 0.1, 0.2, 0.1, 0.01);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Mark grounded and stop — no block damage.
        this.entityData.set(DATA_GROUNDED, true);
        this.playSound(SoundEvents.ARROW_HIT, 0.6f, 1.4f);
        if (level() instanceof ServerLevel sl) {
            Vec3 hitPos = result.getLocation();
            sl.sendParticles(ParticleTypes.BUBBLE, hitPos.x, hitPos.y, hitPos.z,
                    6, 0.1, 0.1, 0.1, 0.02);
        }
        // Zeroing velocity is what makes the early return in tick skip all further work.
        this.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        if (!super.canHitEntity(entity)) return false;
        // OrcMob entities are never struck, on top of the rules applied by the inherited check.
        if (entity instanceof OrcMob) return false;
        return true;
    }

    private void spawnTrailParticles() {
        Vec3 v = this.getDeltaMovement();
        if (v.lengthSqr() < 1e-6) return;
        // Bubbles get a tenth of the reversed velocity, so they drift back along the flight path.
        level().addParticle(ParticleTypes.BUBBLE, this.getX(), this.getY(), this.getZ(),
                -v.x * 0.1, -v.y * 0.1, -v.z * 0.1);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition of 0 ticks starts the looping "default" animation at once.
        controllers.add(new AnimationController<>(this, "default", 0, state ->
                state.setAndContinue(RawAnimation.begin().thenLoop("default"))));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    public static EntityType.Builder<OrcHarpoonEntity> entityTypeBuilder() {
        // The harpoon has a 0.2-block hitbox and is tracked within 64 blocks, with position
        // updates sent every tick.
        return EntityType.Builder.of(OrcHarpoonEntity::new, MobCategory.MISC)
                .sized(0.2f, 0.2f).clientTrackingRange(64).updateInterval(1);
    }
}
