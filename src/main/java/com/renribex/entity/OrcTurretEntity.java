/*
 * Runs a stationary, damage-immune gun mount that belongs to a submarine entity and fires bursts
 * of bullets at targets chosen by its goal selector. On each server tick, tick refreshes the
 * owning submarine and discards the turret if none is alive. ensureWeapon then keeps one weapon
 * entity riding the turret. updateTurret turns yaw and pitch toward the target, checks sight and
 * alignment, and runs a cooldown-and-burst counter that calls fire once per shot. Pitch is copied
 * into synced data so positionRider can follow it on clients too, and being hit sets a rage timer
 * that enlarges bursts, shortens cooldowns and lets fire go on without sight.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;
import com.renribex.util.OrcAim;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class OrcTurretEntity extends PathfinderMob implements OrcMob {

    /**
     * Compared against squared distance in updateTurret, so 32 here means 1024 there; it matches
     * the FOLLOW_RANGE attribute.
     */
    private static final double TURRET_RANGE = 32.0;
    /**
     * Ticks between burst starts; at 20 ticks per second a normal burst may begin once a second,
     * and a rage burst (RAGE_FIRE_INTERVAL) twice a second.
     */
    private static final int FIRE_INTERVAL = 20;
    private static final int BURST_COUNT = 12;
    /**
     * With a gap of 1, burstTick reaches the gap on every tick, so a burst fires one shot per
     * tick: 12 shots over 12 ticks.
     */
    private static final int BURST_GAP = 1;
    private static final float TURRET_DAMAGE = 8.0F;
    /**
     * Degrees of yaw per tick; a 180 degree turn takes 45 ticks.
     */
    private static final float TURRET_TURN_SPEED = 4.0F;
    /**
     * Yaw must be within this many degrees of the target bearing before a burst can start.
     */
    private static final float TURRET_ALIGN = 10.0F;
    private static final int RAGE_DURATION = 100;
    private static final int RAGE_FIRE_INTERVAL = 10;
    private static final int RAGE_BURST_COUNT = 24;

    /**
     * Muzzle offset in the turret's local frame, tilted by pitch and then turned by yaw wherever
     * the muzzle position is needed.
     */
    private static final double MUZZLE_LOCAL_Z = -1.7;
    private static final double MUZZLE_LOCAL_Y = -0.06;

    /**
     * Half-width in degrees of the random offset added separately to the yaw and the pitch of each
     * shot.
     */
    private static float spread() { return 5.0F + OrcAim.spreadBonus(); }

    /**
     * Carries the pitch to clients; updateTurret writes it and positionRider reads it.
     */
    private static final EntityDataAccessor<Float> DATA_TURRET_PITCH =
            SynchedEntityData.defineId(OrcTurretEntity.class, EntityDataSerializers.FLOAT);

    private static final float PITCH_SPEED = 3.0F;
    private static final float MAX_PITCH = 70.0F;

    private int fireCooldown = 0;
    /**
     * Shots left in the current burst; while it is above zero no new burst starts.
     */
    private int burstShots = 0;
    private int burstTick = 0;
    private int rageTicks = 0;

    /**
     * Server-side pitch that updateTurret moves toward the target; hasLineOfSight and fire read
     * this field rather than the synced copy.
     */
    private float turretPitch = 0.0F;

    private LivingEntity turretTarget;
    private OrcSubmarineEntity owner;
    private OrcTurretWeaponEntity attachedWeapon;

    public OrcTurretEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // With gravity off and velocity zeroed every tick, the turret stays where it is placed or
        // carried.
        this.setNoGravity(true);
    }

    @Override
    protected void registerGoals() {
        // Attackers are picked first; the later goals find players, hostile mobs that are not
        // OrcMob, and iron golems, and none of them requires sight.
        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false, false));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, false,
                target -> target instanceof Enemy && !(target instanceof OrcMob)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, false, false));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed and full knockback resistance keep the mob from walking or being
        // knocked away.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 800.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TURRET_PITCH, 0.0F);
    }

    public float getTurretPitch() {
        return this.entityData.get(DATA_TURRET_PITCH);
    }

    @Override
    public void tick() {
        super.tick();

        // All aiming and firing happens on the server; clients only see the synced pitch and the
        // rider position.
        if (this.level().isClientSide) return;
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        if (this.rageTicks > 0) this.rageTicks--;

        this.setDeltaMovement(0, 0, 0);
        // Air is refilled every tick, so the turret never starts drowning under water.
        this.setAirSupply(this.getMaxAirSupply());

        // The turret only exists while mounted on (or next to) a living submarine
        if (this.getVehicle() instanceof OrcSubmarineEntity ship && ship.isAlive()) {
            this.owner = ship;
        } else {
            // With no submarine as vehicle, the nearest living submarine within 8 blocks becomes
            // the owner; if there is none, the turret removes itself before any weapon is spawned
            // or moved.
            this.owner = findOwnerNearby();
            if (this.owner == null || !this.owner.isAlive()) {
                this.discard();
                return;
            }
        }

        // The weapon is linked first so that hasLineOfSight and fire take the muzzle from its
        // position rather than from the computed offset.
        ensureWeapon(serverLevel);
        updateTurret(serverLevel);
    }

    private void ensureWeapon(ServerLevel level) {
        // Reuses any living weapon within 3 blocks that rides nothing else before spawning a new
        // one. This avoids adding a second weapon each tick while the link is missing.
        if (attachedWeapon == null || !attachedWeapon.isAlive()) {
            attachedWeapon = level.getEntitiesOfClass(OrcTurretWeaponEntity.class,
                    this.getBoundingBox().inflate(3.0),
                    e -> e.isAlive() && (e.getVehicle() == null || e.getVehicle() == this))
                    .stream().findFirst().orElse(null);

            if (attachedWeapon == null) {
                // Reached only when no reusable weapon was found; if create returns null, this
                // tick ends without a weapon and the search repeats on the next tick.
                attachedWeapon = ModEntities.ORC_TURRET_WEAPON.get().create(level);
                if (attachedWeapon != null) {
                    attachedWeapon.setPos(this.getX(), this.getY(), this.getZ());
                    level.addFreshEntity(attachedWeapon);
                }
            }
        }

        if (attachedWeapon == null) return;

        // The search only accepts weapons that ride nothing or this turret, so this mounts a loose
        // or newly spawned weapon.
        if (attachedWeapon.getVehicle() != this) {
            attachedWeapon.startRiding(this, true);
        }
    }

    @Override
    public void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (!this.hasPassenger(passenger)) return;

        float yawRad = this.getYRot() * ((float) Math.PI / 180F);
        float pitchRad = this.getTurretPitch() * ((float) Math.PI / 180F);

        Vec3 localOffset = new Vec3(0.0D, MUZZLE_LOCAL_Y, MUZZLE_LOCAL_Z);
        // Pitch is applied about the local X axis before yaw about Y, so the muzzle tilts with the
        // barrel and then swings around with the body; the synced pitch lets clients compute the
        // same spot.
        Vec3 rotated = localOffset.xRot(pitchRad).yRot(yawRad);

        Vec3 pos = rotated.add(this.getX(), this.getY(), this.getZ());
        moveFunction.accept(passenger, pos.x, pos.y, pos.z);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return passenger instanceof OrcTurretWeaponEntity;
    }

    private OrcSubmarineEntity findOwnerNearby() {
        // Keeps the living submarine with the smallest squared distance in the inflated box; null
        // when there is none.
        AABB box = this.getBoundingBox().inflate(8.0);
        return level().getEntitiesOfClass(OrcSubmarineEntity.class, box, e -> e.isAlive()).stream()
                .min((a, b) -> Double.compare(a.distanceToSqr(this), b.distanceToSqr(this)))
                .orElse(null);
    }

    private void updateTurret(ServerLevel level) {
        this.turretTarget = this.getTarget();

        if (this.turretTarget == null || !this.turretTarget.isAlive()) {
            this.turretTarget = null;
            return;
        }

        // A target 33 blocks away gives 1089, which is above 1024, so it is dropped.
        if (this.distanceToSqr(this.turretTarget) > TURRET_RANGE * TURRET_RANGE) {
            this.turretTarget = null;
            return;
        }

        // Bearing in the game's yaw convention: a target along +X (dx 10, dz 0) gives atan2(-10,
        // 0) = -90 degrees, and one along +Z gives 0.
        float worldAim = (float) (Mth.atan2(-(this.turretTarget.getX() - this.getX()),
                this.turretTarget.getZ() - this.getZ()) * (180F / Math.PI));

        // approachDegrees moves at most 4 degrees per tick along the shorter way around; body and
        // head yaw are set to match.
        this.setYRot(Mth.approachDegrees(this.getYRot(), worldAim, TURRET_TURN_SPEED));
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();

        double eyeY = this.getY() + 1.5;
        double targetY = this.turretTarget.getY() + this.turretTarget.getBbHeight() * 0.5;
        double dx = this.turretTarget.getX() - this.getX();
        double dz = this.turretTarget.getZ() - this.getZ();
        double hDist = Math.sqrt(dx * dx + dz * dz);

        // Measured from an eye point 1.5 above the feet to the target's mid-height: 10 blocks away
        // and 10 above gives 45 degrees, clamped to 70 either way.
        float targetPitch = (float) (Mth.atan2(targetY - eyeY, hDist) * (180F / Math.PI));
        targetPitch = Mth.clamp(targetPitch, -MAX_PITCH, MAX_PITCH);

        this.turretPitch = Mth.approachDegrees(this.turretPitch, targetPitch, PITCH_SPEED);
        this.entityData.set(DATA_TURRET_PITCH, this.turretPitch);

        // Wrapping keeps the difference within -180..180, so a yaw of 179 and a bearing of -179
        // count as 2 degrees apart.
        float alignDiff = Math.abs(Mth.wrapDegrees(this.getYRot() - worldAim));
        // While enraged the turret fires even without a clear line of sight
        boolean canSee = hasLineOfSight(level) || rageTicks > 0;

        if (!canSee) {
            // One blind tick leaves the cooldown at 9 after the decrement below, so firing resumes
            // on the ninth clear tick at the earliest.
            this.fireCooldown = Math.max(this.fireCooldown, RAGE_FIRE_INTERVAL);
        }

        this.fireCooldown--;

        // The cooldown restarts when the burst starts. A normal burst of 12 ends before its
        // 20-tick cooldown runs out, but a rage burst of 24 outlasts its 10-tick cooldown, so rage
        // bursts run back to back.
        if (burstShots <= 0 && canSee && alignDiff <= TURRET_ALIGN && this.fireCooldown <= 0) {
            this.burstShots = rageTicks > 0 ? RAGE_BURST_COUNT : BURST_COUNT;
            this.burstTick = 0;
            this.fireCooldown = rageTicks > 0 ? RAGE_FIRE_INTERVAL : FIRE_INTERVAL;
        }

        // Alignment is not rechecked mid-burst, and shots pause while sight is lost but keep their
        // remaining count. Sound plays when the remaining count equals BURST_COUNT: the first shot
        // of a normal burst, or the thirteenth of a rage burst.
        if (this.burstShots > 0 && canSee) {
            this.burstTick++;
            if (this.burstTick >= BURST_GAP) {
                this.burstTick = 0;
                fire(level, this.burstShots == BURST_COUNT);
                this.burstShots--;
            }
        }
    }

    private boolean hasLineOfSight(ServerLevel level) {
        if (turretTarget == null) return false;

        float yawRad = this.getYRot() * ((float) Math.PI / 180F);
        float pitchRad = this.turretPitch * ((float) Math.PI / 180F);

        Vec3 muzzle;
        if (attachedWeapon != null && attachedWeapon.isAlive()) {
            muzzle = attachedWeapon.position();
        } else {
            Vec3 localOffset = new Vec3(0.0D, MUZZLE_LOCAL_Y, MUZZLE_LOCAL_Z);
            Vec3 rotated = localOffset.xRot(pitchRad).yRot(yawRad);
            muzzle = rotated.add(this.getX(), this.getY(), this.getZ());
        }

        Vec3 aim = new Vec3(
                turretTarget.getX(),
                turretTarget.getY() + turretTarget.getBbHeight() * 0.5,
                turretTarget.getZ()
        );

        // Only block collision shapes are tested and fluids are ignored, so water between the
        // muzzle and the target does not block sight.
        BlockHitResult hit = level.clip(new ClipContext(
                muzzle, aim, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this
        ));
        // Clear if nothing was hit or the first block hit lies at or beyond the target
        return hit.getType() == HitResult.Type.MISS
                || hit.getLocation().distanceToSqr(muzzle) >= muzzle.distanceToSqr(aim);
    }

    private void fire(ServerLevel level, boolean playSound) {
        float yawRad = this.getYRot() * ((float) Math.PI / 180F);
        float pitchRad = this.turretPitch * ((float) Math.PI / 180F);

        Vec3 muzzle;
        if (attachedWeapon != null && attachedWeapon.isAlive()) {
            muzzle = attachedWeapon.position();
        } else {
            Vec3 localOffset = new Vec3(0.0D, MUZZLE_LOCAL_Y, MUZZLE_LOCAL_Z);
            Vec3 rotated = localOffset.xRot(pitchRad).yRot(yawRad);
            muzzle = rotated.add(this.getX(), this.getY(), this.getZ());
        }

        // Direction from the muzzle to the target's mid-height, turned into yaw and pitch so that
        // spread can be added in degrees.
        Vec3 aimDir = new Vec3(
                turretTarget.getX() - muzzle.x,
                (turretTarget.getY() + turretTarget.getBbHeight() * 0.5) - muzzle.y,
                turretTarget.getZ() - muzzle.z
        ).normalize();

        double hDist = Math.sqrt(aimDir.x * aimDir.x + aimDir.z * aimDir.z);
        float aimYaw = (float) (Mth.atan2(-aimDir.x, aimDir.z) * (180F / Math.PI));
        float aimPitch = (float) (Mth.atan2(aimDir.y, Math.max(hDist, 1.0e-6)) * (180F / Math.PI));

        // Each angle gets an independent uniform offset within plus or minus spread(); with
        // spread() at 5, a target 32 blocks away can be missed by about 2.8 blocks (32 times tan 5
        // degrees).
        float sy = (aimYaw + (this.random.nextFloat() * 2.0F - 1.0F) * spread()) * ((float) Math.PI / 180F);
        float sp = (aimPitch + (this.random.nextFloat() * 2.0F - 1.0F) * spread()) * ((float) Math.PI / 180F);
        // Rebuilds a unit vector from the perturbed angles, using the same yaw convention as
        // worldAim.
        Vec3 dir = new Vec3(
                -Mth.sin(sy) * Mth.cos(sp),
                Mth.sin(sp),
                Mth.cos(sy) * Mth.cos(sp)
        );

        OrcBulletEntity bullet = ModEntities.ORC_BULLET.get().create(level);
        // If create returns null, no bullet is fired, but the smoke and sound still play.
        if (bullet != null) {
            bullet.shoot(this, muzzle, dir, TURRET_DAMAGE);
            level.addFreshEntity(bullet);
        }

        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, muzzle.x, muzzle.y, muzzle.z, 4, 0.12, 0.25, 0.12, 0.02);
        level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, muzzle.x, muzzle.y, muzzle.z, 2, 0.10, 0.25, 0.10, 0.015);

        if (playSound) {
            level.playSound(null, this.blockPosition(), ModSounds.HEAVY_GUN_SHOT.get(), SoundSource.HOSTILE, 1.0F, 0.90F + this.random.nextFloat() * 0.2F);
        }
    }

    public void attachTo(OrcSubmarineEntity ship) {
        // tick reassigns owner on every server tick, from the vehicle or the nearby search, so
        // this value holds only until then.
        this.owner = ship;
    }

    // Takes no damage; being hit only enrages the turret
    @Override
    public boolean hurt(DamageSource source, float amount) {
        enterRage();
        return false;
    }

    public void enterRage() {
        // Sets rather than adds, so repeated hits keep rage at 100 ticks instead of stacking it.
        this.rageTicks = RAGE_DURATION;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    public static EntityType.Builder<OrcTurretEntity> entityTypeBuilder() {
        return EntityType.Builder.of(OrcTurretEntity::new, MobCategory.MISC)
                .sized(1.0F, 1.2F);
    }
}
