package com.renribex.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Custom arrow projectile for archers — fully tracked on the server, can stick in walls.
 *
 * <p>Phases:
 *
 * <ol>
 *   <li><b>Flying</b>: ballistic — gravity pulls down each tick, no drag. Raycasts vs
 *       blocks AND entities each tick; entity hit → damage + discard, block hit → embed
 *       + transition to phase 2.
 *   <li><b>Embedded</b>: stationary at the impact pos; no collision checks. After
 *       {@value #GROUNDED_LIFE} ticks of embedded existence → discard.
 * </ol>
 *
 * <p>Damage is set externally by {@link #shoot}. No fire / knockback.
 *
 * <p>Speed: 1 block per tick, so a ~30-block engagement is crossed in ~30 ticks (~1.5 s).
 */
public class ArcherArrowEntity extends Projectile {

    /** Flight speed in blocks per tick. */
    private static final double ARROW_SPEED = 1.0;
    /** Per-tick downward acceleration in blocks/tick². */
    private static final double GRAVITY = -0.05;
    /** Cap so a missed shot disappears rather than hanging in the air forever. */
    private static final int MAX_LIFE = 100;
    /** Once embedded, despawn the arrow after this many ticks (≈2 s). */
    private static final int GROUNDED_LIFE = 40;

    /** Synced flag — whether the arrow is embedded. */
    private static final EntityDataAccessor<Boolean> DATA_GROUNDED =
            SynchedEntityData.defineId(ArcherArrowEntity.class, EntityDataSerializers.BOOLEAN);

    private int life = 0;
    private int groundedLife = 0;
    private double damage = 6.0;

    public ArcherArrowEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_GROUNDED, false);
    }

    public boolean isGrounded() { return entityData.get(DATA_GROUNDED); }

    /** Spawn + initialise the arrow at the given position in the given direction. */
    public void shoot(Entity owner, Vec3 from, Vec3 dir, double dmg) {
        setOwner(owner);
        setPos(from.x, from.y, from.z);
        // The direction is normalised, so the launch speed is always ARROW_SPEED whatever the
        // length of dir.
        setDeltaMovement(dir.normalize().scale(ARROW_SPEED));
        this.damage = dmg;
    }

    @Override
    public void tick() {
        super.tick();

        // All flight, hit and embed logic is server-side. Clients only receive the synced position
        // and the grounded flag.
        if (!(level() instanceof ServerLevel serverLevel)) return;

        if (isGrounded()) {
            // Embedded — just count down and despawn. No collision, no raycasts.
            if (++groundedLife > GROUNDED_LIFE) discard();
            return;
        }

        // A flight that hits nothing ends after 100 ticks (5 s).
        if (++life > MAX_LIFE) {
            discard();
            return;
        }

        Vec3 oldPos = position();
        // Gravity is added before the step, so this tick's segment already bends downward.
        setDeltaMovement(getDeltaMovement().add(0, GRAVITY, 0));
        Vec3 newPos = position().add(getDeltaMovement());

        // Update yaw/pitch so the arrow flies nose-first along its velocity.
        Vec3 v = getDeltaMovement();
        if (v.lengthSqr() > 1.0E-6) {
            setYRot((float) (net.minecraft.util.Mth.atan2(-v.x, v.z) * 180.0 / Math.PI));
            setXRot((float) (net.minecraft.util.Mth.atan2(v.y, Math.sqrt(v.x * v.x + v.z * v.z)) * 180.0 / Math.PI));
        }

        // 1. Block raycast — embed in whatever wall/ground the arrow crosses FIRST. Skipped
        //    for the first ticks so the arrow doesn't embed right at its launch point.
        if (life > 2) {
            // The segment from the old to the new position is tested, so a wall between them is
            // caught even at full speed.
            BlockHitResult hit = serverLevel.clip(new ClipContext(
                    oldPos, newPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (hit.getType() != HitResult.Type.MISS) {
                setDeltaMovement(0, 0, 0);
                setPos(hit.getLocation());
                entityData.set(DATA_GROUNDED, true);
                life = 0;
                return;
            }
        }

        // 2. Entity raycast — nearest non-owner living entity in the swept box = hit. The
        //    expandTowards swept box keeps fast arrows from tunnelling through small mobs.
        Entity hitEnt = findHitEntity(oldPos, newPos);
        // The entity check only runs when no block was crossed this tick, so walls stop shots.
        if (hitEnt != null) {
            // Damage needs a living owner. Without one the arrow still makes its hit sound and is
            // removed, but deals no damage.
            if (getOwner() instanceof LivingEntity owner) {
                // Reset invulnerability frames so the arrow damage isn't swallowed by a prior hit.
                if (hitEnt instanceof LivingEntity le) le.invulnerableTime = 0;
                hitEnt.hurt(level().damageSources().mobAttack(owner), (float) damage);
            }
            serverLevel.playSound(null, BlockPos.containing(newPos),
                    net.minecraft.sounds.SoundEvents.ARROW_HIT, net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 1.0F);
            discard();
            return;
        }

        // 3. No hit — continue flying.
        setPos(newPos);
    }

    private Entity findHitEntity(Vec3 from, Vec3 to) {
        // The box covers the whole step plus a 0.25-block margin.
        AABB box = getBoundingBox().expandTowards(to.subtract(from)).inflate(0.25);
        // Among the candidates, the one nearest the arrow's pre-step position is the one hit.
        return level().getEntities(this, box, e ->
                        e instanceof LivingEntity
                                && e != getOwner()
                                && !e.isSpectator()
                                // Orcs are never valid hits.
                                && !(e instanceof OrcMob))
                .stream()
                .min((a, b) -> Double.compare(a.distanceToSqr(this), b.distanceToSqr(this)))
                .orElse(null);
    }

    public static EntityType.Builder<ArcherArrowEntity> entityTypeBuilder() {
        // A position update every tick keeps the client's arrow in step with the server's manual
        // movement.
        return EntityType.Builder.<ArcherArrowEntity>of(ArcherArrowEntity::new, net.minecraft.world.entity.MobCategory.MISC)
                .sized(0.25F, 0.25F)
                .updateInterval(1);
    }
}
