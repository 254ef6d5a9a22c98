package com.renribex.entity;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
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
 * Dart projectile.
 *
 * Properties:
 *   - Launched at 1.8 blocks/tick times the speed multiplier, with gravity of 0.05 per tick.
 *   - Damage: 6.0 by default, settable by the firer.
 *   - Despawns after 100 ticks, on hitting a block, or on first entity hit.
 *   - Doesn't hit the firer's owner or entities sharing that owner.
 */
public class DartEntity extends Projectile implements GeoEntity {

    // GeoEntity: the only animation is the looping spin clip.
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Always-spin — the dart is a tiny tumbling projectile.
        controllers.add(new AnimationController<>(
                this, "spin", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("spin"))
        ));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    /**
     * Matches the launch speed that the drone's arc math assumes.
     */
    private static final double SPEED   = 1.8;
    private static final double GRAVITY = 0.05;
    private static final int    MAX_LIFE = 100; // ticks ≈ 5 sec

    /** Damage applied to whoever takes the hit. Set by the firer via {@link #setDamage}. */
    private float damage = 6.0F;
    /** Speed multiplier for upgrade-adjusted shots. 1.0 = baseline. */
    private double speedMult = 1.0;
    private int    life   = 0;

    public DartEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { /* no stored data */ }

    public void setDamage(float d) { this.damage = d; }
    /** Scale the dart's flight velocity. Clamped to at least 0.5. */
    public void setSpeedMultiplier(double mult) { this.speedMult = Math.max(0.5, mult); }

    public void shoot(Vec3 origin, Vec3 dir) {
        this.setPos(origin.x, origin.y, origin.z);
        setVelocity(dir);
    }

    /**
     * The length of dir is discarded; speed is always 1.8 × speedMult as it stands at this call,
     * so setSpeedMultiplier must come first.
     */
    public void setVelocity(Vec3 dir) {
        Vec3 d = dir.normalize();
        setDeltaMovement(d.scale(SPEED * speedMult));
        // Yaw + pitch from the initial direction — not updated as gravity curves the flight path.
        this.setYRot((float) Math.toDegrees(Math.atan2(-d.x, -d.z)));
        // A climbing dart gets negative pitch, the game's convention for looking up.
        this.setXRot((float) Math.toDegrees(Math.atan2(-d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }

    /** Enlarge the render bounding box so the small dart isn't culled too early. */
    @Override
    public AABB getBoundingBoxForCulling() {
        // Grows each side of the box by 2 blocks.
        return super.getBoundingBoxForCulling().inflate(2.0);
    }

    @Override
    public void tick() {
        // Only the base entity tick runs; flight and collision are handled below on the server.
        baseTick();
        // The client does no flight of its own and relies on position updates, which are sent
        // every tick.
        if (level().isClientSide()) return;
        // Removed after 100 ticks, or once 10 blocks below the world's minimum build height.
        if (++life > MAX_LIFE || position().y < level().getMinBuildHeight() - 10) {
            discard();
            return;
        }
        Vec3 pos = position();
        Vec3 v   = getDeltaMovement();
        // Apply gravity before the collision checks so they use this tick's path.
        setDeltaMovement(v.x, v.y - GRAVITY, v.z);
        // Example: v = (1.78, 0.25, 0) becomes (1.78, 0.20, 0), and the segment checked is that
        // step.
        Vec3 next = pos.add(getDeltaMovement());

        // Entity hit detection — slightly forgiving expansion
        EntityHitResult entHit = ProjectileUtil.getEntityHitResult(level(), this, pos, next,
                this.getBoundingBox().expandTowards(getDeltaMovement()).inflate(0.2),
                e -> e instanceof LivingEntity le && le.isAlive() && e != this.getOwner()
                        && !e.isSpectator() && !isFriendly(le),
                0.0F);
        if (entHit != null) {
            onHitEntity(entHit);
            return;
        }
        // Block hit detection
        BlockHitResult blockHit = level().clip(new ClipContext(
                pos, next,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));
        if (blockHit.getType() != HitResult.Type.MISS) {
            discard();
            return;
        }
        // Reached only when nothing was hit; the dart then moves the full step.
        this.setPos(next.x, next.y, next.z);
    }

    /** Friendly: the owner of the dart's firer, and tamed mobs or shield drones with the same owner. */
    private boolean isFriendly(LivingEntity e) {
        // Only a TamableAnimal firer yields an owner UUID. For any other firer nothing here is
        // friendly, and only the firer itself is kept out by the hit filter.
        Entity owner = getOwner();
        UUID commander = null;
        if (owner instanceof TamableAnimal ta) {
            commander = ta.getOwnerUUID();
        }
        if (commander != null && commander.equals(e.getUUID())) return true;
        if (e instanceof TamableAnimal te) {
            UUID otherCmd = te.getOwnerUUID();
            if (commander != null && otherCmd != null && commander.equals(otherCmd)) return true;
        }
        if (e instanceof ShieldDroneEntity shield) {
            UUID otherCmd = shield.getOwnerUUID();
            if (commander != null && otherCmd != null && commander.equals(otherCmd)) return true;
        }
        return false;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        // Defensive re-check; the hit filter in tick() already excludes friendlies.
        if (target instanceof LivingEntity le && isFriendly(le)) return;
        Entity owner = getOwner();
        // Damage is credited to the firing player or mob, and is generic when there is no living
        // firer.
        DamageSource source = owner instanceof Player p
                ? target.damageSources().playerAttack(p)
                : owner instanceof LivingEntity le
                        ? target.damageSources().mobAttack(le)
                        : target.damageSources().generic();
        target.hurt(source, this.damage);
        this.playSound(SoundEvents.ARROW_HIT_PLAYER, 0.5F, 1.4F);
        // Spark on impact (small — this isn't an explosion)
        if (this.level() instanceof ServerLevel sl) {
            // Six crit particles at the target's mid-height, spread 0.15, speed 0.02.
            sl.sendParticles(ParticleTypes.CRIT,
                    target.getX(), target.getY(0.5), target.getZ(), 6, 0.15, 0.15, 0.15, 0.02);
        }
        this.discard();
    }

    public static EntityType.Builder<DartEntity> entityTypeBuilder() {
        // Tracked out to 64 blocks and updated every tick, since the client doesn't simulate the
        // flight.
        return EntityType.Builder.of(DartEntity::new, MobCategory.MISC)
                .sized(0.2F, 0.2F)
                .clientTrackingRange(64)
                .updateInterval(1);
    }
}
