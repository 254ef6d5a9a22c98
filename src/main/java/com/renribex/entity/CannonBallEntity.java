package com.renribex.entity;

import com.renribex.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Cannon ball projectile.
 *
 * A cheap, hand-rolled projectile (no gravity arc) so it travels STRAIGHT and FAST
 * along the direction it was shot in. Flight is custom rather than the vanilla arrow
 * so the speed/feel stay fully under our control.
 *
 *  - On an entity hit: deals the configured damage to the nearest living target on its path.
 *  - On a block hit: the ball STICKS in the wall as a visible cannonball - it becomes
 *    grounded (synced), stops moving and despawns after GROUNDED_LIFE ticks.
 */
public class CannonBallEntity extends Projectile {

    /** Straight-line flight speed, in blocks per tick. */
    private static final double BULLET_SPEED = 3.0;
    /** Flight ticks before a ball that hit nothing is discarded. */
    private static final int MAX_LIFE = 100;
    /** Ticks a ball stuck in a wall stays before it is discarded. */
    private static final int GROUNDED_LIFE = 40;
    /**
     * Synced so clients can read the stuck state through isGrounded.
     */
    private static final EntityDataAccessor<Boolean> DATA_GROUNDED =
            SynchedEntityData.defineId(CannonBallEntity.class, EntityDataSerializers.BOOLEAN);

    private int life = 0;
    private int groundedLife = 0;
    private double damage = 6.0;
    // Knockback multiplier applied on entity hit. Default 1.0; 0 or less disables knockback.
    private float knockbackMultiplier = 1.0f;
    // When true, the ball is purely a visual: it still flies, but on impact it only shows
    // an effect and despawns - it deals NO damage / applies NO knockback or armor break.
    private boolean visualOnly = false;
    // When true, a living target struck gains Armor Break. Default off.
    private boolean appliesArmorBreak = false;
    private int armorBreakAmplifier = 1;

    /** Sets the knockback multiplier applied to entities that are hit. */
    public void setKnockbackMultiplier(float multiplier) {
        this.knockbackMultiplier = multiplier;
    }

    /** Visual-only projectile: impact effects only, no damage. */
    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    /** When enabled, hit entities get Armor Break. */
    public void setAppliesArmorBreak(boolean appliesArmorBreak) {
        this.appliesArmorBreak = appliesArmorBreak;
    }

    public void setArmorBreakAmplifier(int amplifier) { this.armorBreakAmplifier = amplifier; }

    public CannonBallEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_GROUNDED, false);
    }

    public boolean isGrounded() {
        return this.entityData.get(DATA_GROUNDED);
    }

    /** Configure and launch the ball from origin along dir. */
    public void shoot(Entity owner, Vec3 origin, Vec3 dir, double damage) {
        this.setOwner(owner);
        this.setPos(origin.x, origin.y, origin.z);
        // The direction is normalized, so speed is always 3 blocks per tick, and damage does not
        // depend on dir's length. Over MAX_LIFE that is at most 300 blocks.
        this.setDeltaMovement(dir.normalize().scale(BULLET_SPEED));
        this.damage = damage;
    }

    @Override
    public void tick() {
        super.tick();

        // Clients only draw the trail. The server moves the ball, and updateInterval(1) sends its
        // position every tick.
        if (this.level().isClientSide) {
            spawnTrailParticles();
            return;
        }
        if (!(this.level() instanceof ServerLevel server)) return;

        // Stuck in a wall: hold still and despawn after a while.
        if (isGrounded()) {
            // Discarded on the 41st grounded tick, about 2 seconds after sticking.
            if (++groundedLife > GROUNDED_LIFE) this.discard();
            return;
        }

        // A ball that hit nothing is discarded on its 101st flight tick.
        if (++life > MAX_LIFE) {
            this.discard();
            return;
        }

        Vec3 from = this.position();
        // Velocity never changes in flight: no gravity or drag, and the ball is moved by setPos,
        // not by physics.
        Vec3 to = from.add(this.getDeltaMovement());
        // Keep the model pointed where it is flying (vanilla model-angle formula).
        Vec3 dv = this.getDeltaMovement();
        if (dv.lengthSqr() > 1.0e-6) {
            // Moving +Z gives yaw 0; moving +X gives atan2(-3, 0) = -90 degrees.
            this.setYRot((float) (Mth.atan2(-dv.x, dv.z) * 180.0 / Math.PI));
            this.setXRot((float) (Mth.atan2(dv.y, Math.sqrt(dv.x * dv.x + dv.z * dv.z)) * 180.0 / Math.PI));
        }

        // Blocks are not checked on flight ticks 1 and 2, so the ball can pass through blocks
        // within its first 6 blocks. Entities are still checked.
        if (life > 2) {
            // Only blocks with a collision shape stop the ball; fluids are ignored.
            BlockHitResult blockHit = server.clip(new ClipContext(
                    from, to,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    this));
            // Block hits are resolved before entities. A wall on this tick's path stops the ball
            // even if a target stands in front of it.
            if (blockHit.getType() != HitResult.Type.MISS) {
                if (visualOnly) {
                    // Visual-only ball: a short BOOM on impact. Vanilla simple-explosion
                    // particles + explosion sound at the point of impact.
                    net.minecraft.world.phys.Vec3 p = blockHit.getLocation();
                    server.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION,
                            p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
                    server.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                            p.x, p.y + 0.2, p.z, 12, 0.4, 0.2, 0.4, 0.05);
                    server.playSound(null, net.minecraft.core.BlockPos.containing(p),
                            SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.4f, 1.0f);
                    this.discard();
                    return;
                }
                // Stick into the wall as a cannonball (synced so every viewer sees it stop).
                this.setDeltaMovement(Vec3.ZERO);
                this.setPos(blockHit.getLocation());
                this.entityData.set(DATA_GROUNDED, true);
                this.life = 0;
                return;
            }
        }

        // The search covers this tick's whole path. The nearest candidate to the ball's start
        // position is taken.
        Entity target = findHitEntity(from, to);
        if (target != null) {
            if (visualOnly) {
                // Visual-only ball: a quick fiery impact on the target, then it's gone.
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                        target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                        6, 0.2, 0.2, 0.2, 0.05);
                this.discard();
                return;
            }
            // Damage needs a living owner. An ownerless ball still knocks back and applies Armor
            // Break.
            if (this.getOwner() instanceof LivingEntity shooter) {
                // Clear i-frames so several balls hitting the same target all land.
                if (target instanceof LivingEntity livingTarget) livingTarget.invulnerableTime = 0;
                target.hurt(this.level().damageSources().mobAttack(shooter), (float) damage);
            }
            // Knock the target back AWAY from the ball. Skipped when
            // knockbackMultiplier <= 0.
            if (knockbackMultiplier > 0.0f && target instanceof LivingEntity) {
                // The push points away from the ball's start position, with horizontal strength
                // 1.2 × multiplier and a fixed 0.25 upward.
                Vec3 kb = target.position().subtract(this.position()).normalize().scale(1.2 * knockbackMultiplier);
                target.push(kb.x, 0.25, kb.z);
            }
            // Armor Break for 30s on the struck target.
            if (appliesArmorBreak && target instanceof LivingEntity lv) {
                // 20 × 30 = 600 ticks. Amplifier 1 is the effect's second level. Not ambient,
                // particles visible.
                lv.addEffect(new MobEffectInstance(
                        ModEffects.ARMOR_BREAK, 20 * 30, armorBreakAmplifier, false, true));
            }
            // The sound plays at the end of this tick's path, not at the target.
            server.playSound(null, BlockPos.containing(to),
                    SoundEvents.STONE_HIT, SoundSource.HOSTILE, 1.0f, 0.9f);
            this.discard();
            return;
        }

        this.setPos(to);
    }

    /** Smoke trail while flying. */
    private void spawnTrailParticles() {
        net.minecraft.world.level.Level lvl = this.level();
        double x = this.getX(), y = this.getY(), z = this.getZ();
        lvl.addParticle(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                x, y, z, 0.0, 0.06, 0.0);
        // Plain smoke only every second tick halves its particle count.
        if (this.tickCount % 2 == 0) {
            lvl.addParticle(net.minecraft.core.particles.ParticleTypes.SMOKE,
                    x, y, z, 0.0, 0.04, 0.0);
        }
    }

    /** Nearest living non-owner entity along this tick's path, or null. */
    private Entity findHitEntity(Vec3 from, Vec3 to) {
        // Starting from the 0.4 box, the search is stretched along the 3-block move and padded
        // 0.25 on every side.
        net.minecraft.world.phys.AABB searchBox = this.getBoundingBox()
                .expandTowards(to.subtract(from)).inflate(0.25);
        // Only living entities count. The owner, spectators and the listed Orc-side types are
        // never hit.
        java.util.List<Entity> candidates = this.level().getEntities(this, searchBox,
                e -> e instanceof LivingEntity && e != this.getOwner()
                        && !e.isSpectator() && !(e instanceof OrcMob)
                        && !(e instanceof OrcSubmarineEntity)
                        && !(e instanceof OrcTurretEntity)
                        && !(e instanceof OrcTurretWeaponEntity));
        return candidates.stream()
                .min(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(this)))
                .orElse(null);
    }

    /**
     * updateInterval(1) keeps a 3-blocks-per-tick ball from jumping visibly between position
     * updates on clients.
     */
    public static EntityType.Builder<CannonBallEntity> entityTypeBuilder() {
        return EntityType.Builder.of(CannonBallEntity::new, MobCategory.MISC)
                .sized(0.4f, 0.4f)
                .updateInterval(1);
    }
}
