/*
 * Shows a short-lived straight beam between two points. Callers use setBeam to store the endpoints
 * and color in synced data and to place the entity at the midpoint. Clients read these back
 * through the getters and compute the fade from tickCount, while the server counts life down and
 * discards the entity after LIFETIME_TICKS. Nothing is written to or read from save data.
 */
package com.renribex.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 激光束视效实体：一条 from→to 的短命实体，端点与颜色同步到客户端，
 * 客户端按 tickCount+partialTick 计算淡出；服务端在 {@link #LIFETIME_TICKS} 个 tick 后移除。
 */
public class LaserBeamEntity extends Entity {

    /** 寿命（tick）。 */
    public static final int LIFETIME_TICKS = 4;

    /**
     * Endpoints are synced as float vectors, so they keep less precision than the double Vec3
     * values passed to setBeam.
     */
    private static final EntityDataAccessor<Vector3f> DATA_FROM =
            SynchedEntityData.defineId(LaserBeamEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3f> DATA_TO =
            SynchedEntityData.defineId(LaserBeamEntity.class, EntityDataSerializers.VECTOR3);
    /** 光束颜色（RGB），默认白色 0xFFFFFF。 */
    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.defineId(LaserBeamEntity.class, EntityDataSerializers.INT);

    /**
     * Server-only countdown that is never synced, which is why clients fade by tickCount instead.
     */
    private int life = LIFETIME_TICKS;

    public LaserBeamEntity(EntityType<? extends LaserBeamEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true; // 纯视效，不卡方块
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Endpoints that default to the origin mark the beam as unset for
        // getBoundingBoxForCulling.
        builder.define(DATA_FROM, new Vector3f());
        builder.define(DATA_TO, new Vector3f());
        builder.define(DATA_COLOR, 0xFFFFFF); // 白束
    }

    /**
     * 设端点 + 颜色，并把实体位置放在两端点中点、重置寿命。
     */
    public void setBeam(Vec3 from, Vec3 to, int rgb) {
        this.entityData.set(DATA_FROM, new Vector3f((float) from.x, (float) from.y, (float) from.z));
        this.entityData.set(DATA_TO, new Vector3f((float) to.x, (float) to.y, (float) to.z));
        // The mask keeps the low 24 bits, so an ARGB value such as 0x80FF0000 is stored as
        // 0xFF0000.
        this.entityData.set(DATA_COLOR, rgb & 0xFFFFFF);
        Vec3 mid = from.add(to).scale(0.5);
        // Placing the entity at the midpoint keeps its own position within the beam's span.
        setPos(mid.x, mid.y, mid.z);
        this.life = LIFETIME_TICKS; // 服务端移除倒计时
    }

    public int getBeamRgb() {
        return this.entityData.get(DATA_COLOR);
    }

    public Vec3 getBeamFrom() {
        var v = this.entityData.get(DATA_FROM);
        return new Vec3(v.x, v.y, v.z);
    }

    public Vec3 getBeamTo() {
        var v = this.entityData.get(DATA_TO);
        return new Vec3(v.x, v.y, v.z);
    }

    /** 客户端淡出系数：按 {@link #tickCount} 在寿命内从 1 线性降到 0。 */
    public float getFade(float partialTick) {
        // Example: tickCount 2 and partialTick 0.5 give 1 − 2.5/4 = 0.375; from tick 4 onward the
        // clamp holds the value at 0.
        return Mth.clamp(1.0f - (tickCount + partialTick) / (float) LIFETIME_TICKS, 0f, 1f);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide) {
            // Pre-decrement: starting from 4, life reaches 0 on the fourth server tick, and the
            // entity is discarded then.
            if (--life <= 0) this.discard();
        }
    }

    /**
     * 剔除用包围盒：按 from/to 端点给出（外扩 0.5），端点未设置时用默认包围盒。
     */
    @Override
    public AABB getBoundingBoxForCulling() {
        Vec3 from = getBeamFrom();
        Vec3 to = getBeamTo();
        // When both endpoints are at the origin the beam counts as unset, so a beam deliberately
        // drawn there also gets the default box.
        if (from.equals(Vec3.ZERO) && to.equals(Vec3.ZERO)) {
            return super.getBoundingBoxForCulling();
        }
        // The 0.5 margin gives thickness to the otherwise flat box of an axis-aligned beam.
        return new AABB(from, to).inflate(0.5);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
