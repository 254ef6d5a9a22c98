/*
 * Server-ridden flying board that a single player stands on and steers, animated through GeckoLib.
 * On the server, tickServer either drives the board from the most recent input reported through
 * receiveInput, or from the rider's own movement fields once that input is stale, and then rams
 * nearby enemies. Client ticks go to JetboardClientDriver instead, and server position
 * interpolation is skipped while that driver reports local control. The owner UUID and the
 * inverted flag are synced to clients. An unridden board falls and is discarded on landing or
 * after 20 ticks.
 */
package com.renribex.entity;

import com.renribex.client.JetboardClientDriver;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class JetboardEntity extends Entity implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Per-tick movement tuning. Boost doubles the forward, strafe and horizontal-cap values,
     * multiplies the climb values by 1.6 and multiplies the dive cap by 1.4.
     */
    private static final double FORWARD_ACCEL = 0.20;
    private static final double MAX_FORWARD = 1.5;
    private static final double STRAFE_ACCEL = 0.16;
    private static final double UP_ACCEL = 0.32;
    private static final double MAX_UP = 1.1;
    private static final double MAX_DOWN = 1.6;
    private static final double GRAVITY = 0.08;
    private static final double HORIZ_DAMP = 0.94;
    private static final double VERT_DAMP = 0.95;
    private static final float  SMOOTH_ROT = 0.80f;

    private static final double RIDER_OFFSET = 0.4;

    /**
     * Ticks an unridden board may fall before it is discarded.
     */
    private static final int NO_RIDER_DESPAWN = 20;

    /**
     * Server ticks a received input stays in use before drive falls back to the rider's own
     * zza/xxa and rotation.
     */
    private static final int INPUT_TIMEOUT = 60;

    /**
     * Ram damage is (horizontal speed - 0.6) * 6, capped at 18, plus 12% of the target's current
     * health. For example, speed 1.0 against a target with 20 health gives 2.4 + 2.4 = 4.8.
     */
    private static final double RAM_MIN_SPEED = 0.6;
    private static final double RAM_DMG_FACTOR = 6.0;
    private static final double RAM_MAX_DMG = 18.0;
    private static final double RAM_KNOCKBACK = 0.6;
    private static final double RAM_RADIUS = 0.6;
    private static final double RAM_PCT = 0.12;

    private int noRiderTicks = 0;
    private boolean wasOnGround = false;

    /**
     * Starts locked, so the rider cannot dismount until setDismountLocked(false) is called.
     */
    private boolean dismountLocked = true;

    private boolean inputUp = false;
    private boolean inputBoost = false;

    private float inputZza = 0f;
    private float inputXxa = 0f;
    private float inputYaw = 0f;
    private float inputPitch = 0f;
    /**
     * Starts far above INPUT_TIMEOUT, so the board uses the rider's own fields until the first
     * receiveInput arrives.
     */
    private int inputAge = 999;

    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID =
            SynchedEntityData.defineId(JetboardEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    private static final EntityDataAccessor<Boolean> DATA_INVERTED =
            SynchedEntityData.defineId(JetboardEntity.class, EntityDataSerializers.BOOLEAN);

    public JetboardEntity(EntityType<?> type, Level level) {
        super((EntityType<? extends Entity>) type, level);
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        entityData.set(DATA_OWNER_UUID, Optional.ofNullable(uuid));
    }

    @Nullable
    public UUID getOwnerUUID() {
        return entityData.get(DATA_OWNER_UUID).orElse(null);
    }

    public void setInverted(boolean inverted) {
        this.entityData.set(DATA_INVERTED, inverted);
    }

    public boolean isInverted() {
        return this.entityData.get(DATA_INVERTED);
    }

    /**
     * Rejects the whole packet if any value is NaN or infinite, then clamps each axis to [-1, 1]
     * and pitch to [-90, 90], and wraps the yaw. Resetting inputAge restarts the timeout, and the
     * board is moved straight to the reported position.
     */
    public void receiveInput(boolean up, boolean boost, float zza, float xxa,
                             float yaw, float pitch,
                             double posX, double posY, double posZ) {
        if (!Float.isFinite(zza) || !Float.isFinite(xxa)
                || !Float.isFinite(yaw) || !Float.isFinite(pitch)
                || !Double.isFinite(posX) || !Double.isFinite(posY) || !Double.isFinite(posZ)) {
            return;
        }
        this.inputUp = up;
        this.inputBoost = boost;
        this.inputZza = Mth.clamp(zza, -1f, 1f);
        this.inputXxa = Mth.clamp(xxa, -1f, 1f);
        this.inputYaw = Mth.wrapDegrees(yaw);
        this.inputPitch = Mth.clamp(pitch, -90f, 90f);
        this.inputAge = 0;
        this.setPos(posX, posY, posZ);
    }

    public void setDismountLocked(boolean locked) {
        this.dismountLocked = locked;
    }

    @Override
    public void removePassenger(Entity passenger) {
        // A rider can only leave while unlocked, or once the board or the rider has been removed.
        if (dismountLocked && !isRemoved() && !passenger.isRemoved()) {
            return;
        }
        super.removePassenger(passenger);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_OWNER_UUID, Optional.empty());
        builder.define(DATA_INVERTED, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("OwnerUUID")) {
            setOwnerUUID(tag.getUUID("OwnerUUID"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        UUID uuid = getOwnerUUID();
        if (uuid != null) {
            tag.putUUID("OwnerUUID", uuid);
        }
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Accepts players only, and only while the board has no passenger, so it never carries
        // more than one rider.
        return passenger instanceof Player && getPassengers().isEmpty();
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (hasPassenger(passenger)) {
            // An inverted board keeps the rider at its own Y; otherwise the rider stands 0.4
            // blocks above it.
            double off = this.entityData.get(DATA_INVERTED) ? 0.0 : RIDER_OFFSET;
            moveFunction.accept(passenger, getX(), getY() + off, getZ());
        }
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
    }

    /**
     * Together with the invulnerable, non-pushable and non-pickable overrides below, this means
     * damage, entity pushing and crosshair targeting never affect the board.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isInvulnerable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide) {
            JetboardClientDriver.tick(this);
            return;
        }

        tickServer();
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // Ignores server position updates while the client driver controls the board, so they do
        // not overwrite locally simulated motion.
        if (JetboardClientDriver.isLocallyDriven(this)) {
            return;
        }
        super.lerpTo(x, y, z, yRot, xRot, steps);
    }

    private void tickServer() {
        Player rider = getRider();

        if (rider != null && rider.isAlive() && !rider.isRemoved()) {
            noRiderTicks = 0;

            // inputAge is counted only while ridden, and hasInput stays true for 59 ticks after
            // each receiveInput.
            inputAge++;
            boolean hasInput = inputAge < INPUT_TIMEOUT;

            float fwd  = hasInput ? inputZza : rider.zza;
            float strafe = hasInput ? inputXxa : rider.xxa;
            boolean up    = hasInput && inputUp;
            boolean boost = hasInput && inputBoost;
            float targetYaw   = hasInput ? inputYaw  : rider.getYRot();
            float targetPitch = hasInput ? inputPitch : rider.getXRot();

            drive(rider, fwd, strafe, up, boost, targetYaw, targetPitch);
            applyRamDamage(rider);

            if (up && level() instanceof ServerLevel sl) {
                Vec3 look = lookFromAngles(targetYaw, targetPitch);
                Vec3 lookH = new Vec3(look.x, 0, look.z);
                // Looking straight up or down leaves no horizontal direction, so the exhaust falls
                // back to +Z.
                if (lookH.lengthSqr() < 1e-6) lookH = new Vec3(0, 0, 1);
                else lookH = lookH.normalize();

                Vec3 back = position().add(lookH.scale(-0.7)).add(0, 0.05, 0);
                sl.sendParticles(ParticleTypes.FLAME, back.x, back.y, back.z, 3, 0.15, 0.02, 0.15, 0.02);
                sl.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, back.x, back.y + 0.1, back.z, 1, 0.1, 0.05, 0.1, 0.01);
                // Throttles the launch sound to once every 12 ticks while climbing.
                if (tickCount % 12 == 0) {
                    sl.playSound(null, getX(), getY(), getZ(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 0.35f, 1.4f);
                }
            }
        } else {
            noRiderTicks++;
            // An unridden board is removed as soon as it touches ground, or after more than 20
            // ticks of falling.
            if (noRiderTicks > NO_RIDER_DESPAWN || onGround()) {
                this.discard();
                return;
            }
            Vec3 v = getDeltaMovement();
            setDeltaMovement(v.x, v.y - GRAVITY, v.z);
            moveJet(getDeltaMovement());
        }
    }

    public void drive(Player rider, float fwd, float strafe, boolean up, boolean boost,
                      float targetYaw, float targetPitch) {
        double fAccel = boost ? FORWARD_ACCEL * 2.0 : FORWARD_ACCEL;
        double sAccel = boost ? STRAFE_ACCEL * 2.0 : STRAFE_ACCEL;
        double maxH   = boost ? MAX_FORWARD * 2.0 : MAX_FORWARD;
        double upAccel = boost ? UP_ACCEL * 1.6 : UP_ACCEL;
        double maxUp   = boost ? MAX_UP * 1.6 : MAX_UP;
        double maxDown = boost ? MAX_DOWN * 1.4 : MAX_DOWN;

        // Eases the body 80% of the way toward the target angles each tick. Steering uses the
        // target angles directly, not the eased ones.
        setYRot(Mth.rotLerp(SMOOTH_ROT, getYRot(), targetYaw));
        setXRot(Mth.rotLerp(SMOOTH_ROT, getXRot(), targetPitch));

        Vec3 look = lookFromAngles(targetYaw, targetPitch);
        Vec3 lookH = new Vec3(look.x, 0, look.z);
        if (lookH.lengthSqr() < 1e-6) lookH = new Vec3(0, 0, 1);
        else lookH = lookH.normalize();
        // For yaw 0, look is (0, 0, 1) and this gives left = (1, 0, 0), so positive strafe pushes
        // toward +X.
        Vec3 left = new Vec3(lookH.z, 0, -lookH.x);

        Vec3 vel = getDeltaMovement();
        // Damping is applied before the new acceleration, so with no input the speed decays by 6%
        // horizontally and 5% vertically each tick.
        double vx = vel.x * HORIZ_DAMP;
        double vz = vel.z * HORIZ_DAMP;
        double vy = vel.y * VERT_DAMP;

        if (fwd != 0) {
            vx += look.x * fwd * fAccel;
            // Pitching the view tilts forward thrust up or down at 70% strength. Pitch -90 gives
            // look.y = 1.
            vy += look.y * fwd * fAccel * 0.7;
            vz += look.z * fwd * fAccel;
        }
        if (strafe != 0) {
            vx += left.x * strafe * sAccel;
            vz += left.z * strafe * sAccel;
        }
        if (up) vy += upAccel;

        double h = Math.sqrt(vx * vx + vz * vz);
        // Scales both axes together so the direction is kept. For example, vx = vz = 1.2 gives h ≈
        // 1.70, and each axis becomes about 1.06 at the unboosted cap of 1.5.
        if (h > maxH) { vx = vx / h * maxH; vz = vz / h * maxH; }
        vy = Math.max(vy, -maxDown);
        vy = Math.min(vy, maxUp);

        // With no thrust in the air, vertical speed bleeds away so the board settles into a hover.
        // Gravity is not applied while ridden. For example, -0.5 becomes -0.475 after damping and
        // about -0.40 after this step.
        if (fwd == 0 && !up && !onGround()) {
            vy *= 0.85;
            if (Math.abs(vy) < 0.01) vy = 0;
        }

        if (onGround() && vy < 0) vy = 0;

        setDeltaMovement(vx, vy, vz);
        moveJet(new Vec3(vx, vy, vz));

        // On the tick the board touches down, the rider's vertical speed is zeroed.
        boolean land = onGround() && !wasOnGround;
        if (land) {
            rider.fallDistance = 0f;
            rider.setDeltaMovement(rider.getDeltaMovement().multiply(1.0, 0.0, 1.0));
        }
        wasOnGround = onGround();

        // Cleared every tick so the rider never takes fall damage while riding.
        rider.fallDistance = 0f;
    }

    private void applyRamDamage(Player rider) {
        Vec3 vel = getDeltaMovement();
        double speed = Math.sqrt(vel.x * vel.x + vel.z * vel.z);
        if (speed < RAM_MIN_SPEED) return;
        double dmg = (speed - RAM_MIN_SPEED) * RAM_DMG_FACTOR;
        if (dmg <= 0) return;
        dmg = Math.min(dmg, RAM_MAX_DMG);

        AABB box = getBoundingBox().inflate(RAM_RADIUS);
        for (Entity e : level().getEntities(this, box)) {
            // Only living entities that implement Enemy are hit, and never the rider.
            if (!(e instanceof LivingEntity target)) continue;
            if (target == rider || !target.isAlive() || !(target instanceof Enemy)) continue;

            double pctDmg = target.getHealth() * RAM_PCT;
            double total  = dmg + pctDmg;

            // Clearing the hit cooldown lets the ram land on every tick the board overlaps a
            // target.
            target.invulnerableTime = 0;
            target.hurt(rider.damageSources().mobAttack(rider), (float) total);

            Vec3 dir = new Vec3(target.getX() - getX(), 0, target.getZ() - getZ());
            // If the target sits at the board's centre, it is pushed along the board's velocity
            // instead. If both are zero, no knockback is applied.
            if (dir.lengthSqr() < 1e-6) dir = new Vec3(vel.x, 0, vel.z);
            if (dir.lengthSqr() > 1e-6) {
                dir = dir.normalize();
                target.knockback(RAM_KNOCKBACK, dir.x, dir.z);
            }
        }
    }

    private void moveJet(Vec3 vel) {
        move(MoverType.SELF, vel);
        // Stores the requested velocity after moving, even if a collision shortened the actual
        // move.
        setDeltaMovement(vel);
    }

    @Nullable
    private Player getRider() {
        for (Entity e : getPassengers()) {
            if (e instanceof Player p) return p;
        }
        return null;
    }

    /**
     * Converts angles to a unit vector. Yaw 0 and pitch 0 give (0, 0, 1), yaw 90 gives (-1, 0, 0),
     * and negative pitch points upward.
     */
    private static Vec3 lookFromAngles(float yaw, float pitch) {
        float yawRad = yaw * (Mth.PI / 180f);
        float pitchRad = pitch * (Mth.PI / 180f);
        float cosP = Mth.cos(pitchRad);
        return new Vec3(
                -Mth.sin(yawRad) * cosP,
                -Mth.sin(pitchRad),
                Mth.cos(yawRad) * cosP
        );
    }

    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("待机");
    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("移动");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "body" with a two-tick transition.
        controllers.add(new AnimationController<>(this, "body", 2, this::bodyAnim));
    }

    private <E extends JetboardEntity> PlayState bodyAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        double dx = entity.getX() - entity.xOld;
        double dz = entity.getZ() - entity.zOld;
        // Chooses the looping move animation when the board travelled more than about 0.001 blocks
        // horizontally since the previous tick, and the idle animation otherwise.
        if (dx * dx + dz * dz > 1e-6) {
            state.getController().setAnimation(MOVE_ANIM);
        } else {
            state.getController().setAnimation(IDLE_ANIM);
        }
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
