/*
 * A piercing blade projectile flies at a fixed speed, leaves a particle trail every other tick,
 * bursts dark particles on a living target and sticks into a struck block face for 100 ticks
 * before removing itself. Its flight direction is kept in three synced floats so that rendering on
 * both sides can read it. Launch and block impact write that direction, while each moving tick
 * sets yaw and pitch from the actual displacement. The stuck fields are set only in onBlockImpact.
 * On the server, tick reads them first to re-pin the blade and zero its velocity before the
 * inherited tick runs.
 */
package com.renribex.entity;

import com.renribex.ModParticles;
import com.renribex.world.ProfessorSkillProgress;

import javax.annotation.Nullable;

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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 空间利刃；可穿透实体，命中方块后停留 5 秒。
 */
public class SpaceBladeEntity extends OrcBulletEntity {
    /**
     * Magnitude of the velocity set at launch, in blocks per tick.
     */
    private static final double BLADE_SPEED = 1.6;
    /**
     * Passed to shoot and also used as the base of computeDamage.
     */
    private static final float FIXED_DAMAGE = 7.0F;

    /**
     * The trail is emitted only on ticks whose tickCount is divisible by this value.
     */
    private static final int TRAIL_INTERVAL = 2;
    /**
     * The trail spawns this far behind the current position along the velocity, with each axis
     * shifted by up to plus or minus TRAIL_JITTER.
     */
    private static final double TRAIL_BACK = 0.45;
    private static final double TRAIL_JITTER = 0.09;

    /**
     * Impact burst: horizontal speeds in [-0.21, 0.21) and upward speed in [0.18, 0.36).
     */
    private static final int DARK_BURST_COUNT = 9;
    private static final double DARK_BURST_SPREAD = 0.42;
    private static final double DARK_BURST_UP = 0.18;

    /**
     * 100 ticks is 5 seconds at 20 ticks per second; the offset lifts the pinned position off the
     * block face along its normal.
     */
    private static final int STUCK_TICKS = 100;
    private static final double STUCK_OFFSET = 0.15;

    /**
     * Once set, stuck is never cleared; the blade ends only through discard.
     */
    private boolean stuck = false;
    private int stuckTimer = 0;
    @Nullable
    private Vec3 stuckPos = null;

    /**
     * Normalized flight direction, synced so clients can pose the model; it defaults to (0, 0, 1).
     */
    private static final EntityDataAccessor<Float> DATA_DIR_X =
            SynchedEntityData.defineId(SpaceBladeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_DIR_Y =
            SynchedEntityData.defineId(SpaceBladeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_DIR_Z =
            SynchedEntityData.defineId(SpaceBladeEntity.class, EntityDataSerializers.FLOAT);

    public SpaceBladeEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_DIR_X, 0F);
        builder.define(DATA_DIR_Y, 0F);
        builder.define(DATA_DIR_Z, 1F);
    }

    /** 渲染姿态使用（客户端 + 服务端均可读，服务端通过 entityData 同步）。 */
    public Vec3 getFlightDir() {
        Vec3 d = new Vec3(
                entityData.get(DATA_DIR_X),
                entityData.get(DATA_DIR_Y),
                entityData.get(DATA_DIR_Z));
        // A near-zero vector falls back to +Z, the same as the defined default, so callers always
        // receive a unit vector.
        if (d.lengthSqr() < 1.0e-8) return new Vec3(0, 0, 1);
        return d.normalize();
    }

    private void setFlightDir(Vec3 d) {
        // The caller must pass a non-zero vector; the normalized components are stored and also
        // applied to yaw and pitch at once.
        Vec3 n = d.normalize();
        entityData.set(DATA_DIR_X, (float) n.x);
        entityData.set(DATA_DIR_Y, (float) n.y);
        entityData.set(DATA_DIR_Z, (float) n.z);
        applyFacing(n.x, n.y, n.z);
    }

    public void launch(Entity owner, Vec3 from, Vec3 dir) {
        // Velocity is set after shoot, so this fixed speed and the normalized direction are what
        // remain.
        Vec3 d = dir.normalize();
        shoot(owner, from, d, FIXED_DAMAGE);
        setDeltaMovement(d.scale(BLADE_SPEED));
        setFlightDir(d);
    }

    @Override
    protected float computeDamage(LivingEntity victim) {
        // Scales with the victim's current health; for example, a victim at 20 health takes (7 +
        // 20 × 0.15) = 10 before the skill multiplier.
        return (FIXED_DAMAGE + victim.getHealth() * 0.15F)
                * ProfessorSkillProgress.damageMultiplier(level());
    }

    @Override
    public void tick() {
        // Server only: a stuck blade is re-placed at stuckPos and stilled every tick, so nothing
        // that runs during the inherited tick moves it.
        if (!level().isClientSide && stuck) {
            if (stuckPos != null) {
                setPos(stuckPos.x, stuckPos.y, stuckPos.z);
            }
            setDeltaMovement(Vec3.ZERO);
            stuckTimer--;
            // Counts down from STUCK_TICKS, so the blade is discarded on the 100th stuck tick.
            if (stuckTimer <= 0) this.discard();
        }
        super.tick();
        // A stuck blade gets no trail and no facing update, so the face-pointing direction set in
        // onBlockImpact stays.
        if (stuck) return;
        if (!(level() instanceof ServerLevel sl)) return;
        spawnTrail(sl);
        // 按本 tick 的实际位移更新朝向
        double dx = getX() - xo;
        double dy = getY() - yo;
        double dz = getZ() - zo;
        // With no movement, the previous orientation is kept instead of feeding zeros to atan2.
        if (dx * dx + dz * dz > 1.0e-8 || Math.abs(dy) > 1.0e-8) {
            applyFacing(dx, dy, dz);
        }
    }

    /** 脚后散逸式粒子。 */
    private void spawnTrail(ServerLevel sl) {
        if (this.tickCount % TRAIL_INTERVAL != 0) return;
        Vec3 vel = getDeltaMovement();
        Vec3 back = this.position();
        // When the velocity is near zero there is no backward direction, so the trail spawns at
        // the current position.
        if (vel.lengthSqr() > 1.0e-8) {
            back = back.subtract(vel.normalize().scale(TRAIL_BACK));
        }
        double jx = (this.random.nextDouble() - 0.5) * 2.0 * TRAIL_JITTER;
        double jy = (this.random.nextDouble() - 0.5) * 2.0 * TRAIL_JITTER;
        double jz = (this.random.nextDouble() - 0.5) * 2.0 * TRAIL_JITTER;
        // A count of 0 makes the three offsets act as a motion vector; with those and the speed
        // all 0, each call places one motionless particle.
        sl.sendParticles(ModParticles.SPACE_TRAIL.get(),
                back.x + jx, back.y + jy, back.z + jz, 0, 0, 0, 0, 1);
    }

    @Override
    protected void onImpact(Vec3 impactPos, @Nullable LivingEntity hitEntity) {
        // Without a living entity there is no burst; block hits get their effect in onBlockImpact.
        if (hitEntity == null) return;
        if (level() instanceof ServerLevel sl) {
            for (int i = 0; i < DARK_BURST_COUNT; i++) {
                double vx = (this.random.nextDouble() - 0.5) * DARK_BURST_SPREAD;
                double vy = DARK_BURST_UP + this.random.nextDouble() * 0.18;
                double vz = (this.random.nextDouble() - 0.5) * DARK_BURST_SPREAD;
                sl.sendParticles(ModParticles.SPACE_DARK.get(),
                        impactPos.x, impactPos.y, impactPos.z, 0, vx, vy, vz, 1);
            }
        }
    }

    @Override
    protected boolean onBlockImpact(ServerLevel level, Vec3 impact, BlockHitResult hit) {
        // Further block hits while stuck are absorbed without resetting the timer or position.
        if (stuck) return true;
        Vec3 normal = new Vec3(
                hit.getDirection().getStepX(),
                hit.getDirection().getStepY(),
                hit.getDirection().getStepZ());
        // For example, an impact on the top face at y = 64 pins the blade at y = 64.15.
        this.stuckPos = impact.add(normal.scale(STUCK_OFFSET));
        this.stuck = true;
        this.stuckTimer = STUCK_TICKS;
        setDeltaMovement(Vec3.ZERO);
        // 让模型头部朝向命中面（法线反方向）
        setFlightDir(normal.scale(-1));
        level.playSound(null, BlockPos.containing(impact),
                SoundEvents.TRIDENT_HIT_GROUND, SoundSource.HOSTILE, 0.3F, 1.2F);
        return true;
    }

    @Override
    protected boolean piercesEntities() {
        return true;
    }

    private void applyFacing(double dx, double dy, double dz) {
        // Yaw is atan2(-dx, dz) in degrees, so moving toward +Z gives 0 and toward +X gives -90.
        // Pitch is negated, so climbing gives a negative X rotation.
        this.setYRot((float) Math.toDegrees(Mth.atan2(-dx, dz)));
        this.setXRot((float) -Math.toDegrees(
                Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

}
