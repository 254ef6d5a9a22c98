package com.renribex.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared base for guided projectiles.
 * Handles motion, yaw tracking with a turn-rate cap, block + entity ray-cast,
 * proximity detonation, AoE explosion, lifetime, and discard.
 *
 * Subclasses configure via field hooks: speed, turnRate, fuelTicks, explosionRadius,
 * maxDamage, hasGravity, proximityFuse, maxHuntTicks, maxHealthPercent.
 * Subclasses override {@link #spawnTrailParticles()} and {@link #onExplodeEffects(ServerLevel, Vec3)}.
 */
public abstract class OrcGuidedProjectileEntity extends Projectile {

    // Configurable hooks — subclasses set in their constructors.
    protected double speed             = 1.0;
    protected float  turnRate          = 5f;      // deg/tick cap on yaw correction
    protected int    fuelTicks         = 200;
    protected double explosionRadius   = 5.0;
    protected float  maxDamage         = 12f;
    protected boolean hasGravity       = false;
    /** Proximity fuse distance — defaults to 0.5 * explosionRadius if negative. */
    protected double proximityFuse     = -1.0;
    protected int    maxHuntTicks      = 200;     // disengage from target after this many ticks
    /** Fraction of the victim's max HP removed directly (0 = disabled). */
    protected double maxHealthPercent  = 0.0;

    protected Entity target;
    private int life        = 0;
    private int huntTicks   = 0;
    private double damage   = 12.0;

    public OrcGuidedProjectileEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /** Call after spawn to configure flight. */
    public void shoot(Entity owner, Vec3 from, Vec3 dir, Entity target, double dmg) {
        this.setOwner(owner);
        this.setPos(from.x, from.y, from.z);
        this.setDeltaMovement(dir.normalize().scale(speed));
        this.target    = target;
        this.damage    = dmg;
        this.huntTicks = 0;
        // Initialize yaw to match initial velocity so the first tick's homing
        // computation starts from the actual flight direction.
        Vec3 v = this.getDeltaMovement();
        if (v.lengthSqr() > 1e-6) {
            this.setYRot((float)(Mth.atan2(-v.x, v.z) * (180.0 / Math.PI)));
        }
    }

    /** Subclasses override to spawn trail particles on the client. */
    protected void spawnTrailParticles() {
        Vec3 pos = this.position();
        this.level().addParticle(ParticleTypes.BUBBLE, pos.x, pos.y + 0.2, pos.z, 0.0, 0.02, 0.0);
    }

    /** Subclasses override for extra explosion effects. */
    protected void onExplodeEffects(ServerLevel level, Vec3 p) {
        // no-op base
    }

    @Override
    public void tick() {
        baseTick();

        if (level().isClientSide) {
            spawnTrailParticles();
            return;
        }
        if (!(level() instanceof ServerLevel sl)) return;

        // Lifetime counts only on the server and ends the flight without exploding; at the default
        // of 200 ticks and speed 1.0 that is about 200 blocks.
        if (++life > fuelTicks) { discard(); return; }

        Vec3 pos = this.position();

        // Steering toward target with turn-rate cap.
        if (target != null && target.isAlive()) {
            // Proximity fuse — explode once within range of the target.
            double fuse = (proximityFuse >= 0) ? proximityFuse : explosionRadius * 0.5;
            // Compared squared to avoid a square root: explosionRadius 5 with no fuse set gives a
            // fuse of 2.5, tested as distance² <= 6.25.
            if (this.distanceToSqr(target) <= fuse * fuse) {
                explode(sl, target.position());
                discard(); return;
            }

            // Disengage from target after maxHuntTicks.
            huntTicks++;
            // huntTicks only advances while a live target exists; once the target is dropped,
            // later ticks take the straight-flight branch.
            if (huntTicks > maxHuntTicks) {
                target = null;
            } else {
                double tx = target.getX() - this.getX();
                double tz = target.getZ() - this.getZ();
                // Minecraft yaw convention, where 0° faces +Z. The velocity rebuilt below from
                // -sin and cos uses the same convention.
                float targetYaw = (float)(Mth.atan2(-tx, tz) * (180.0 / Math.PI));
                // Wrapping keeps the turn on the short side: from 170° to -170° the difference is
                // 20°, not -340°.
                float dYaw = Mth.wrapDegrees(targetYaw - this.getYRot());
                // With turnRate 5, a 20° error is closed over 4 ticks.
                float clamped = Mth.clamp(dYaw, -turnRate, turnRate);
                this.setYRot(this.getYRot() + clamped);

                float yawRad = this.getYRot() * Mth.DEG_TO_RAD;
                double vy;
                if (hasGravity) {
                    // Keep current Y velocity.
                    vy = this.getDeltaMovement().y;
                } else {
                    // Climb or dive toward the target's mid-height.
                    double dy = (target.getY() + target.getBbHeight() * 0.5) - this.getY();
                    // Half the height gap, capped at ±0.5 per tick; 3 blocks below gives -1.5,
                    // clamped to -0.5. Horizontal speed stays at speed, so total speed can exceed
                    // it.
                    vy = Mth.clamp(dy * 0.5, -0.5, 0.5);
                }
                this.setDeltaMovement(
                        -Mth.sin(yawRad) * speed,
                        vy,
                        Mth.cos(yawRad) * speed);
            }
        } else {
            // No live target — fly straight on, with gravity if enabled.
            target = null;
            if (hasGravity) {
                Vec3 v = this.getDeltaMovement();
                // Gravity of 0.05 per tick applies only without a target; while homing with
                // hasGravity, vertical velocity is held unchanged.
                this.setDeltaMovement(v.x, v.y - 0.05, v.z);
            }
        }

        // Block / entity ray-cast against the just-set velocity.
        Vec3 next = pos.add(this.getDeltaMovement());
        // Blocks are tested before entities, so a block hit anywhere on this step takes priority
        // over an entity on the same step.
        BlockHitResult bhr = sl.clip(new ClipContext(pos, next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (bhr.getType() != HitResult.Type.MISS) {
            explode(sl, bhr.getLocation());
            discard(); return;
        }
        // The explosion centres on the entity's position, not on the point where the path crossed
        // it.
        Entity ehr = findHitEntity(pos, next);
        if (ehr != null) {
            explode(sl, ehr.position());
            discard(); return;
        }

        // Position is set directly rather than moved, so the ray-casts above are the only
        // collision handling.
        this.setPos(next);
    }

    private Entity findHitEntity(Vec3 from, Vec3 to) {
        // The box covers the whole step, padded by 0.25, and the nearest candidate to the
        // projectile wins.
        AABB box = this.getBoundingBox().expandTowards(to.subtract(from)).inflate(0.25);
        return level().getEntities(this, box, e ->
                e instanceof LivingEntity le && !le.isSpectator()
                && e != this.getOwner()
                && !(e instanceof OrcSubmarineEntity)
                && !(e instanceof OrcTurretEntity)
                && !(e instanceof OrcTurretWeaponEntity)
                && !(e instanceof OrcGuidedProjectileEntity)
        ).stream()
         .min((a, b) -> Double.compare(a.distanceToSqr(this), b.distanceToSqr(this)))
         .orElse(null);
    }

    protected void explode(ServerLevel level, Vec3 p) {
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 40, 0.5, 0.5, 0.5, 0.05);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, p.x, p.y, p.z, 30, 0.4, 0.4, 0.4, 0.02);
        level.playSound(null, BlockPos.containing(p), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.2f, 0.9f + random.nextFloat() * 0.2f);

        onExplodeEffects(level, p);

        double r = explosionRadius;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(p.x - r, p.y - r, p.z - r, p.x + r, p.y + r, p.z + r))) {
            if (e == this.getOwner() || e.isSpectator()) continue;
            if (e instanceof OrcSubmarineEntity) continue;
            if (e instanceof OrcTurretEntity) continue;
            if (e instanceof OrcTurretWeaponEntity) continue;
            double dist = e.distanceToSqr(p);
            // The box query is a cube; this trims it to a sphere of radius r.
            if (dist > r * r) continue;

            // Linear falloff: r = 5 at distance 2 gives 0.6, so 12 max damage becomes 7.2.
            float falloff = (float)(1.0 - Math.sqrt(dist) / r);
            float baseDmg = maxDamage * falloff;
            if (baseDmg <= 0 && maxHealthPercent <= 0) continue;

            // Damage is applied only when the owner is a LivingEntity; otherwise targets only get
            // knocked back.
            if (this.getOwner() instanceof LivingEntity owner) {
                if (maxHealthPercent > 0 && !e.isInvulnerableTo(level.damageSources().mobAttack(owner))
                        && !(e instanceof Player pl && pl.getAbilities().invulnerable)) {
                    // Removed through setHealth, bypassing armour and hurt handling: 0.1 of 20 max
                    // HP is 2. Invulnerable targets take no share.
                    float percentDmg = (float)(e.getMaxHealth() * maxHealthPercent);
                    float newHealth = e.getHealth() - percentDmg;
                    if (newHealth <= 0) {
                        if (!e.isRemoved()) {
                            // A lethal share goes through hurt with an owner-attributed source, so
                            // a totem still counts; the continue skips knockback.
                            e.hurt(level.damageSources().mobAttack(owner), Float.MAX_VALUE);
                        }
                        continue;
                    }
                    e.setHealth(newHealth);
                }
                if (baseDmg > 0) e.hurt(level.damageSources().mobAttack(owner), baseDmg);
            }

            Vec3 push = e.position().subtract(p).normalize().scale(falloff * 1.6);
            // The +0.3 lift applies even at the edge, where falloff is near 0.
            e.setDeltaMovement(e.getDeltaMovement().add(push.x, push.y * 0.6 + 0.3, push.z));
        }
    }
}
