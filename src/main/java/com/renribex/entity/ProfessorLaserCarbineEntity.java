/*
 * Runs a mob that fights beside players and the professor faction, firing hit-scan laser rounds
 * whose colour, rolled once per mob, sets damage and falloff. fireLaser is reached through the
 * GunMob methods. Each round adds aim spread, traces blocks, water (red only) and living entities,
 * hurts the nearest entity hit, spawns a beam entity, and advances burst counters that eventually
 * start a reload. The server tick counts down the shooting and reload timers. Synced data fields
 * carry those states, plus burst sequence and pose, to the client, where the GeckoLib predicate
 * chooses the reload, shoot, walk or idle animation. Faction id, home village and laser colour
 * persist in NBT.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;
import com.renribex.util.NoKnockback;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 教授 · 激光步枪 NPC.
 * <p>
 * <b>派系</b>: 实现 {@link ProfessorFactionMob}; 与玩家、教授派系及 SmilingProfessor 互为同盟,
 * 不会以它们为目标.
 * <p>
 * <b>激光武器</b>:
 * <ul>
 *   <li>每 5 tick 一发; 8 发一轮连射, 3 轮后换弹 60 tick.</li>
 *   <li>ray-cast 命中即生效, 命中目标立刻 `invulnerableTime = 0`, 友军跳过.</li>
 *   <li>伤害 6 点 × 颜色乘数, 并点燃 3 秒 (onFire damage type).</li>
 *   <li>≤ 12 格满额伤害; 12 → 24 格线性衰减到颜色对应的地板系数.</li>
 *   <li>视觉: 生成 {@link LaserBeamEntity} 激光柱.</li>
 * </ul>
 */
public class ProfessorLaserCarbineEntity extends Monster implements ProfessorFactionMob, AdvancedMob, GunMob, GeoEntity {

    /**
     * MAX_HEALTH and LASER_DAMAGE also feed createProfessorAttributes. LASER_RANGE ends the damage
     * falloff and is the reported gun range, but the trace reaches TRACE_RANGE (31.92), so hits
     * between 24 and 31.92 blocks take the floor damage.
     */
    public static final double MAX_HEALTH = 40.0;
    public static final float REGEN_PER_SECOND = 2.0f;
    public static final double LASER_DAMAGE = 6.0;
    public static final float LASER_RANGE = 24.0f;
    /** ≤ 12 格内为满额伤害. */
    public static final double FULL_DAMAGE_RANGE = 12.0;
    /** 雨天激光伤害总乘数 (与颜色乘数连乘). */
    private static final float RAIN_DAMAGE_MULTIPLIER = 0.80f;
    /**
     * 激光色彩 → 伤害乘数 + 远程衰减地板. {@link #weight} 是出生权重,
     * {@link #multiplier} 是统一乘数, {@link #floorFactor} 是在 LASER_RANGE 处衰减到的系数.
     */
    private record LaserColor(int rgb, int weight, float multiplier, float floorFactor) {}
    /**
     * 加权颜色池 (权重总和 100):
     * <ul>
     *   <li><b>红 · 1.0×</b> × 35, 地板 0.95.</li>
     *   <li><b>绿 · 1.25×</b> × 35, 地板 0.85.</li>
     *   <li><b>蓝 · 1.5625×</b> × 20, 地板 0.6.</li>
     *   <li><b>紫 · 1.953125×</b> × 10, 地板 0.3.</li>
     * </ul>
     */
    private static final LaserColor[] LASER_COLORS = {
            new LaserColor(0xFF3B21, 35, 1.0f, 0.95f),
            new LaserColor(0x3DFF66, 35, 1.25f, 0.85f),
            new LaserColor(0x2A2AFF, 20, 1.5625f, 0.6f),
            new LaserColor(0xB44BFF, 10, 1.953125f, 0.3f),
    };

    /**
     * Linear scan by exact RGB; returns null for any value not in the table, such as the unset 0,
     * and callers then fall back to red's 1.0 multiplier and 0.95 floor.
     */
    private static LaserColor findColor(final int rgb) {
        for (final LaserColor c : LASER_COLORS) if (c.rgb == rgb) return c;
        return null;
    }

    // ---- GeckoLib 动画名 ----
    private static final String ANIM_WALK = "移动";
    /**
     * Walk and idle are looped; the three shoot names are picked by synced pose 2, 1 or otherwise,
     * and reload plays once.
     */
    private static final String ANIM_IDLE = "举枪";
    private static final String ANIM_SHOOT = "攻击";
    private static final String ANIM_SHOOT_ALT = "攻击2";
    private static final String ANIM_SHOOT_ALT2 = "攻击3";
    private static final String ANIM_RELOAD = "换弹";

    // ---- SynchedEntityData ----
    private static final EntityDataAccessor<Boolean> DATA_SHOOTING =
            SynchedEntityData.defineId(ProfessorLaserCarbineEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set on the server and read by the client animation predicate. BURST_SEQ only ever
     * increments, so a change in it, not its value, marks a new burst; BURST_POSE holds 0, 1 or 2
     * from rollPose.
     */
    private static final EntityDataAccessor<Boolean> DATA_RELOADING =
            SynchedEntityData.defineId(ProfessorLaserCarbineEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_BURST_SEQ =
            SynchedEntityData.defineId(ProfessorLaserCarbineEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_BURST_POSE =
            SynchedEntityData.defineId(ProfessorLaserCarbineEntity.class, EntityDataSerializers.INT);

    // ---- 时序 ----
    /** 命中后点燃秒数. */
    private static final int FIRE_SECONDS = 3;
    /**
     * With a round every 5 ticks, a burst of 8 spans 40 ticks and a magazine of 3 bursts is 24
     * rounds, followed by 60 ticks in which fireLaser returns early.
     */
    private static final int FIRE_INTERVAL_TICKS = 5;
    private static final int ROUNDS_PER_BURST = 8;
    private static final int BURST_CYCLE_TICKS = 40;
    private static final int BURSTS_PER_MAGAZINE = 3;
    private static final int RELOAD_TICKS = 60;
    /**
     * How long DATA_SHOOTING stays true after being set; later rounds in the same burst restart it
     * only once it has reached zero.
     */
    private static final int SHOOT_ANIM_TICKS = 42;
    /**
     * rollPose takes MAIN and ALT1 from a 0–99 roll; pose 2 gets the remaining 20 of 100.
     */
    private static final int POSE_WEIGHT_MAIN = 60;
    private static final int POSE_WEIGHT_ALT1 = 20;
    private static final int POSE_WEIGHT_ALT2 = 20;
    /** 激光角度随机偏移 (度). */
    private static final float SPREAD_DEG = 3.5f;
    /** 激光色 RGB, 与 {@link #LASER_COLORS} 一致; {@link LaserBeamEntity} 按此上色. */
    public static final int LASER_RGB_RED    = 0xFF3B21;
    public static final int LASER_RGB_GREEN  = 0x3DFF66;
    public static final int LASER_RGB_BLUE   = 0x2A2AFF;
    public static final int LASER_RGB_PURPLE = 0xB44BFF;
    /**
     * Public copies of the table values; the damage math here reads LASER_COLORS through
     * multiplierForRgb instead.
     */
    public static final float GREEN_DAMAGE_MULTIPLIER = 1.25f;
    public static final float BLUE_DAMAGE_MULTIPLIER  = 1.5625f;
    public static final float PURPLE_DAMAGE_MULTIPLIER = 1.953125f;

    // ---- GeckoLib 缓存 ----
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    // ---- 派系状态 ----
    private UUID professorId = null;
    /**
     * Both may stay null; they are written to NBT only when set and reach the follow and patrol
     * goals through the getters.
     */
    private BlockPos homeVillage = null;

    // ---- 服务端计时 ----
    private int shootAnimTicks = 0;
    /**
     * Server-side burst state: roundsInBurst runs 0..7 within a burst and burstsFired 0..2 within
     * a magazine.
     */
    private int roundsInBurst = 0;
    private int burstsFired = 0;
    private boolean reloading = false;
    private int reloadTimer = 0;
    /**
     * Used only by the client animation predicate, to avoid restarting the same animation every
     * frame and to notice a new burst sequence.
     */
    private String currentAnim = "";
    private int lastBurstSeq = 0;
    /** 随机化的激光色 RGB (out of {@link #LASER_COLORS}); 0 = 未初始化. */
    private int laserRgb = 0;
    /** 射线检测长度 (比 LASER_RANGE 长). */
    private static final double TRACE_RANGE = 31.92;

    /**
     * Persistence keeps the mob from despawning by distance; the main hand starts empty.
     */
    public ProfessorLaserCarbineEntity(EntityType<? extends ProfessorLaserCarbineEntity> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    // ===== SynchedEntityData =====
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Super first so the base entity's data ids exist before these four are defined.
        super.defineSynchedData(builder);
        builder.define(DATA_SHOOTING, false);
        builder.define(DATA_RELOADING, false);
        builder.define(DATA_BURST_SEQ, 0);
        builder.define(DATA_BURST_POSE, 0);
    }

    // ===== 阵营交互 (不以玩家 / 教授派系 / SmilingProfessor 为目标) =====
    @Override
    public void setTarget(@Nullable final LivingEntity target) {
        // Rejected targets return without calling super, so any previous target stays in place
        // rather than being cleared.
        if (target instanceof Player) return;
        if (target instanceof ProfessorFactionMob) return;
        if (target instanceof SmilingProfessorEntity) return;
        super.setTarget(target);
    }

    @Override
    public boolean isPreventingPlayerRest(final Player player) {
        // Always false, so this mob never stops nearby players from sleeping.
        return false;
    }

    @Override
    public boolean isAlliedTo(final Entity entity) {
        // Mirrors setTarget's exclusions, so any check based on isAlliedTo treats players and the
        // faction as friends.
        if (entity instanceof ProfessorFactionMob) return true;
        if (entity instanceof SmilingProfessorEntity) return true;
        if (entity instanceof Player) return true;
        return super.isAlliedTo(entity);
    }

    // ===== ProfessorFactionMob =====
    @Override public UUID getProfessorId() { return professorId; }
    @Override public void setProfessorId(final UUID id) { this.professorId = id; }
    @Override public BlockPos getHomeVillage() { return homeVillage; }
    /**
     * Stores an immutable copy so a mutable position later changed by the caller cannot move the
     * home.
     */
    @Override public void setHomeVillage(final BlockPos pos) { this.homeVillage = pos == null ? null : pos.immutable(); }

    // ===== Goal 树 =====
    @Override
    protected void registerGoals() {
        // Starts from empty selectors so only the goals added below run.
        goalSelector.removeAllGoals(g -> true);
        targetSelector.removeAllGoals(g -> true);

        // Lower numbers win when goals compete for the same controls: floating, mounting and
        // combat come before follow, patrol, strolling and looking.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new ProfessorMountGoal(this));
        goalSelector.addGoal(2, new CoverAttackGoal(this));
        goalSelector.addGoal(3, new AdvancedPillagerSupportGoal(this));
        // follow / squadPatrol / water stroll / look at player.
        goalSelector.addGoal(8, ProfessorFactionGoals.follow(this, this::getProfessorId, this::getHomeVillage,
                1.0, 6.0F, 24.0F));
        goalSelector.addGoal(9, ProfessorFactionGoals.squadPatrol(this, this::getHomeVillage, 1.0, 64.0));
        goalSelector.addGoal(10, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(11, new LookAtPlayerGoal(this, Player.class, 8.0F));

        // Retaliation against attackers outranks the sweep for hostiles within 24 blocks.
        targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
        targetSelector.addGoal(4, ProfessorFactionGoals.clearHostiles(this, 24.0));
    }

    // ===== tick =====
    @Override
    public void tick() {
        super.tick();
        // All timers and healing run only on the server; clients just read the synced flags.
        if (level().isClientSide) return;

        // 2 HP/秒 = 0.1 HP/tick
        if (getHealth() < getMaxHealth()) heal(REGEN_PER_SECOND / 20.0f);

        // 射击/动画计时
        if (shootAnimTicks > 0) {
            // Reaching zero clears the synced flag so the client falls back to walk or idle.
            shootAnimTicks--;
            if (shootAnimTicks == 0) entityData.set(DATA_SHOOTING, false);
        }
        if (reloading) {
            reloadTimer--;
            // After 60 ticks the counters are zeroed for a fresh 24-round magazine and the client
            // reload animation ends.
            if (reloadTimer <= 0) {
                reloading = false;
                roundsInBurst = 0;
                burstsFired = 0;
                entityData.set(DATA_RELOADING, false);
            }
        }
    }

    private static final double WATER_SCAN_STEP = 0.25;

    /**
     * 沿射线从起点到终点按 0.25 格步长采样, 返回第一个位于水中的采样点; 没有则返回 null.
     * 未加载的区块跳过.
     */
    @Nullable
    private static Vec3 findWaterAlongRay(final ServerLevel sl, final Vec3 from, final Vec3 end) {
        // Near-zero rays return null at once, which also avoids dividing by zero when normalising.
        final double total = from.distanceTo(end);
        if (total < 1e-4) return null;
        final Vec3 dir = end.subtract(from).scale(1.0 / total);
        // The sample offset is clamped to total so the last sample lands exactly on end; for a
        // 31.92-block ray, steps = ceil(127.68) = 128, giving 129 samples.
        final int steps = (int) Math.ceil(total / WATER_SCAN_STEP);
        for (int i = 0; i <= steps; i++) {
            final Vec3 p = from.add(dir.scale(Math.min(i * WATER_SCAN_STEP, total)));
            final BlockPos bp = BlockPos.containing(p);
            if (!sl.hasChunkAt(bp)) continue;
            if (sl.getFluidState(bp).is(FluidTags.WATER)) return p;
        }
        return null;
    }

    // ===== 激光发射: 偏移 + ray-cast + 伤害 + 激光柱 =====
    public void fireLaser(final LivingEntity target) {
        // Calls on the client, or during a reload, do nothing: no beam, sound or counter change.
        if (!(level() instanceof ServerLevel sl)) return;
        if (reloading) return;

        // 0) 准备射线
        final Vec3 from = new Vec3(getX(), getY() + getBbHeight() * 0.6, getZ());
        // Muzzle at 60% of this mob's height, aimed at the target's mid-height.
        final Vec3 aim = new Vec3(
                target.getX() - from.x,
                target.getY() + target.getBbHeight() * 0.5 - from.y,
                target.getZ() - from.z);
        Vec3 dir = aim.normalize();
        // Spread is skipped for a zero-length direction. Otherwise the aim is turned into yaw and
        // pitch, each shifted by a uniform random amount in ±3.5°, and rebuilt as a unit vector in
        // Minecraft's yaw convention (x = −sin yaw, z = cos yaw).
        if (dir.lengthSqr() > 1e-6) {
            // 加 ±SPREAD_DEG 小角度漂移
            final double hDist = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
            final float aimYaw = (float) (Mth.atan2(-dir.x, dir.z) * Mth.RAD_TO_DEG);
            final float aimPitch = (float) (Mth.atan2(dir.y, Math.max(hDist, 1e-6)) * Mth.RAD_TO_DEG);
            final float yaw = (aimYaw + ((random.nextFloat() * 2.0f - 1.0f) * SPREAD_DEG)) * Mth.DEG_TO_RAD;
            final float pitch = (aimPitch + ((random.nextFloat() * 2.0f - 1.0f) * SPREAD_DEG)) * Mth.DEG_TO_RAD;
            dir = new Vec3(
                    -Mth.sin(yaw) * Mth.cos(pitch),
                    Mth.sin(pitch),
                    Mth.cos(yaw) * Mth.cos(pitch));
        }
        // The trace runs past LASER_RANGE to TRACE_RANGE along the spread direction.
        final Vec3 end = from.add(dir.scale(TRACE_RANGE));

        // 1) 射线判定并结算伤害, 得到激光视觉终点
        final Vec3 hitPoint = traceLaser(sl, from, end);

        // 2) 生成激光柱
        final LaserBeamEntity beam = ModEntities.LASER_BEAM.get().create(sl);
        // If creation fails, damage has already been applied and only the visual beam is missing.
        if (beam != null) {
            beam.setBeam(from, hitPoint, laserRgb());
            sl.addFreshEntity(beam);
        }

        // 3) 射击音效
        playSound(ModSounds.LASER_SHOT.get(), 1.0f, 0.96f + getRandom().nextFloat() * 0.08f);

        // 4) 每轮连射首发换姿势并重播射击动画; 动画播完仍在连射则续上射击状态.
        if (roundsInBurst == 0) {
            // roundsInBurst is still 0 here only on a burst's first round, because onRoundFired
            // runs afterwards; bumping BURST_SEQ makes the client restart the shoot animation in
            // the new pose.
            entityData.set(DATA_BURST_POSE, rollPose());
            entityData.set(DATA_BURST_SEQ, entityData.get(DATA_BURST_SEQ) + 1);
            shootAnimTicks = SHOOT_ANIM_TICKS;
            entityData.set(DATA_SHOOTING, true);
        } else if (shootAnimTicks <= 0) {
            shootAnimTicks = SHOOT_ANIM_TICKS;
            entityData.set(DATA_SHOOTING, true);
        }
        // Counted last, so the first-round check above sees the count from before this round.
        onRoundFired();
    }

    /**
     * @param sl        服务端世界
     * @param from      激光原点 (枪口)
     * @param end       射线终点 (= from + dir * TRACE_RANGE)
     * @return 最近命中点: 实体 / 水 (仅红色激光) / 方块, 都未命中则为 {@code end}.
     *         给 {@link LaserBeamEntity} 当激光终点.
     */
    private Vec3 traceLaser(final ServerLevel sl, final Vec3 from, final Vec3 end) {
        // 三类命中取离枪口最近者: 固体方块 / 水 / 实体 (碰撞箱 inflate 0.3).
        final BlockHitResult blockHit = sl.clip(new ClipContext(from, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // nearest holds squared distances from the muzzle; MAX_VALUE means nothing has blocked the
        // ray yet.
        final boolean hasBlock = blockHit.getType() != HitResult.Type.MISS;
        Vec3 blockPoint = hasBlock ? blockHit.getLocation() : end;
        double nearest = hasBlock ? blockHit.getLocation().distanceToSqr(from) : Double.MAX_VALUE;

        // 只有红色激光会被水拦下
        Vec3 waterHit = null;
        // Water counts only when it is closer than the solid block, so water behind a wall is
        // ignored.
        if (laserRgb() == LASER_RGB_RED) {
            final Vec3 w = findWaterAlongRay(sl, from, end);
            if (w != null) {
                final double dw = w.distanceToSqr(from);
                if (dw < nearest) {
                    nearest = dw;
                    blockPoint = w;
                    waterHit = w;
                }
            }
        }

        LivingEntity victim = null;
        Vec3 victimPoint = null;
        // The search box is inflated more than each entity box (0.3) so entities near the ray's
        // bounds are still found.
        final AABB search = new AABB(from, end).inflate(0.6);
        for (final Entity e : sl.getEntities(this, search, this::isLaserTarget)) {
            final Optional<Vec3> hit = e.getBoundingBox().inflate(0.3).clip(from, end);
            if (hit.isEmpty()) continue;
            final double d = hit.get().distanceToSqr(from);
            // An entity must be strictly nearer than the block or water point, so cover stops the
            // shot; among entities, the closest intercept wins.
            if (d < nearest) {
                nearest = d;
                victim = (LivingEntity) e;
                victimPoint = hit.get();
            }
        }

        if (victim == null) {
            // 未命中实体: 终点为水点 / 方块 / 射线末端; 被水拦下时冒出蒸汽.
            if (waterHit != null) {
                sl.sendParticles(ParticleTypes.CLOUD, waterHit.x, waterHit.y + 0.1, waterHit.z,
                        6, 0.15, 0.1, 0.15, 0.02);
            }
            return blockPoint;
        }
        // Clearing the hurt cooldown lets rounds 5 ticks apart each deal damage instead of being
        // absorbed by the previous hit's invulnerability window.
        victim.invulnerableTime = 0;
        // Fire damage type with this mob as both direct and causing entity; damage uses the real
        // muzzle-to-impact distance, not the target's centre.
        NoKnockback.hurt(victim, new DamageSource(sl.damageSources().onFire().typeHolder(), this, this),
                damageAt(victimPoint.distanceTo(from)));
        victim.igniteForSeconds(FIRE_SECONDS);
        // 命中粒子
        sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, victimPoint.x, victimPoint.y, victimPoint.z,
                6, 0.2, 0.2, 0.2, 0.04);
        sl.playSound(null, BlockPos.containing(victimPoint), ModSounds.BULLET_HIT_BODY.get(),
                SoundSource.HOSTILE, 1.0f, 1.0f);
        return victimPoint;
    }

    /**
     * 该距离下激光单发伤害.
     * <pre>
     *   d ≤ FULL_DAMAGE_RANGE → LASER_DAMAGE × mult
     *   d &gt; FULL_DAMAGE_RANGE → LASER_DAMAGE × mult × 从 1 线性降到 floorFactor 的系数 (到 LASER_RANGE 为止)
     * </pre>
     * mult = 颜色乘数 × 天气乘数 ({@link #RAIN_DAMAGE_MULTIPLIER}).
     */
    private float damageAt(double dist) {
        // Example: purple at 18 blocks, no rain gives mult 1.953125, t = 6/12 = 0.5, factor = 1 −
        // 0.7×0.5 = 0.65, damage = 6×0.65×1.953125 ≈ 7.62. Red at 10 blocks in rain gives
        // 6×1.0×0.8 = 4.8.
        final int rgb = laserRgb();
        final float mult = multiplierForRgb(rgb) * weatherDamageMultiplier();
        if (dist <= FULL_DAMAGE_RANGE) return (float) LASER_DAMAGE * mult;
        final double span = Math.max(LASER_RANGE - FULL_DAMAGE_RANGE, 1e-6);
        // t is capped at 1, so any hit beyond 24 blocks up to the trace end gets exactly the floor
        // factor.
        final double t = Math.min((dist - FULL_DAMAGE_RANGE) / span, 1.0);
        final float factor = (float) (1.0 - (1.0 - minDamageFactorForRgb(rgb)) * t);
        return (float) LASER_DAMAGE * factor * mult;
    }

    /** 下雨时伤害乘以 {@link #RAIN_DAMAGE_MULTIPLIER}. */
    private float weatherDamageMultiplier() {
        return level().isRaining() ? RAIN_DAMAGE_MULTIPLIER : 1.0f;
    }

    /**
     * Excludes non-living entities, this mob, spectators, and anything the shared bullet helper
     * reports as friendly to this shooter.
     */
    private boolean isLaserTarget(final Entity e) {
        return e instanceof LivingEntity le
                && le != this
                && !e.isSpectator()
                && !OrcBulletEntity.isFriendlyToShooter(this, e);
    }

    /**
     * Example: the 8th round wraps roundsInBurst to 0 and makes burstsFired 1; the 24th round
     * wraps both and starts a 60-tick reload.
     */
    private void onRoundFired() {
        roundsInBurst++;
        if (roundsInBurst >= ROUNDS_PER_BURST) {
            roundsInBurst = 0;
            burstsFired++;
            if (burstsFired >= BURSTS_PER_MAGAZINE) {
                burstsFired = 0;
                reloading = true;
                reloadTimer = RELOAD_TICKS;
                entityData.set(DATA_RELOADING, true);
            }
        }
    }

    /**
     * A roll of 0–59 gives pose 0, 60–79 pose 1, and 80–99 pose 2.
     */
    private int rollPose() {
        int roll = random.nextInt(100);
        roll -= POSE_WEIGHT_MAIN;
        if (roll < 0) return 0;
        roll -= POSE_WEIGHT_ALT1;
        if (roll < 0) return 1;
        return 2;
    }

    public int getFireIntervalTicks() { return FIRE_INTERVAL_TICKS; }
    public boolean isReloading() { return reloading; }

    // ===== GunMob =====
    @Override public void fireGunAt(final LivingEntity target) { fireLaser(target); }
    @Override public boolean isGunReloading() { return isReloading(); }
    @Override public int getGunIntervalTicks() { return getFireIntervalTicks(); }
    @Override public float getGunRange() { return LASER_RANGE; }

    /**
     * 惰性初始化激光色, 缓存到 NBT {@code LaserRgb}.
     */
    protected int laserRgb() {
        // 0 serves as "unset" because no table colour is 0; the first call, on either side, rolls
        // and caches a colour.
        if (laserRgb == 0) laserRgb = rollLaserRgb();
        return laserRgb;
    }

    /** 按权重随机抽取激光色. 返回 RGB = 0xFF3B21/0x3DFF66/0x2A2AFF/0xB44BFF. */
    private int rollLaserRgb() {
        // With weights 35/35/20/10 summing to 100, a roll of 72 goes 72→37→2→−18 and returns blue.
        // Rolls 0–34 give red, 35–69 green, 70–89 blue, 90–99 purple.
        int total = 0;
        for (final LaserColor c : LASER_COLORS) total += c.weight;
        // Guards nextInt against a non-positive bound if the weights ever sum to zero.
        if (total <= 0) return LASER_RGB_RED;
        int roll = random.nextInt(total);
        for (final LaserColor c : LASER_COLORS) {
            roll -= c.weight;
            if (roll < 0) return c.rgb;
        }
        return LASER_RGB_RED;
    }

    /** 按 RGB 解析对应伤害乘数. */
    public static float multiplierForRgb(final int rgb) {
        // Unknown RGB falls back to the red multiplier of 1.0.
        final LaserColor c = findColor(rgb);
        return c != null ? c.multiplier : 1.0f;
    }

    /** 远程衰减地板因子. */
    public static float minDamageFactorForRgb(final int rgb) {
        // Unknown RGB falls back to the red floor of 0.95.
        final LaserColor c = findColor(rgb);
        return c != null ? c.floorFactor : 0.95f;
    }

    // ===== NBT 持久化 =====
    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        // LaserRgb is written even when still 0, and reading 0 back leads to a fresh roll on next
        // use.
        super.addAdditionalSaveData(tag);
        if (professorId != null) tag.putUUID("ProfessorId", professorId);
        if (homeVillage != null) {
            tag.putInt("HomeVillageX", homeVillage.getX());
            tag.putInt("HomeVillageY", homeVillage.getY());
            tag.putInt("HomeVillageZ", homeVillage.getZ());
        }
        tag.putInt("LaserRgb", laserRgb);
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("ProfessorId")) professorId = tag.getUUID("ProfessorId");
        // Only the X key is checked; missing Y or Z read as 0 through getInt's default.
        if (tag.contains("HomeVillageX")) {
            homeVillage = new BlockPos(tag.getInt("HomeVillageX"), tag.getInt("HomeVillageY"),
                    tag.getInt("HomeVillageZ"));
        }
        // Older saves without the key read as 0, so the colour is re-rolled lazily.
        laserRgb = tag.getInt("LaserRgb");
    }

    @Override
    public boolean save(final CompoundTag tag) {
        // While the persistent-data flag is set, saving returns false and the entity is left out
        // of the saved data.
        if (getPersistentData().getBoolean("renribex_marching")) return false;
        return super.save(tag);
    }

    // ===== GeckoLib =====
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // One controller named "anim" with a 4-tick blend between animations, driven by
        // animPredicate every frame.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
    }

    private <E extends ProfessorLaserCarbineEntity> PlayState animPredicate(final AnimationState<E> state) {
        final ProfessorLaserCarbineEntity e = state.getAnimatable();

        // Reload has top priority; the animation is set once when entering reload and then left
        // running.
        if (e.entityData.get(DATA_RELOADING)) {
            if (!ANIM_RELOAD.equals(currentAnim)) {
                currentAnim = ANIM_RELOAD;
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_RELOAD));
            }
            return PlayState.CONTINUE;
        }
        final int seq = e.entityData.get(DATA_BURST_SEQ);
        // A changed sequence means a new burst started on the server: pick the pose's shoot
        // animation and force a reset, so even a repeated pose replays from its start.
        if (seq != lastBurstSeq) {
            lastBurstSeq = seq;
            final int pose = e.entityData.get(DATA_BURST_POSE);
            final String shootAnim = pose == 2 ? ANIM_SHOOT_ALT2
                    : pose == 1 ? ANIM_SHOOT_ALT : ANIM_SHOOT;
            currentAnim = shootAnim;
            state.getController().forceAnimationReset();
            state.getController().setAnimation(RawAnimation.begin().thenPlay(shootAnim));
            return PlayState.CONTINUE;
        }
        // While the shooting flag is set, the current shoot animation is kept rather than replaced
        // by walk or idle.
        if (e.entityData.get(DATA_SHOOTING)) return PlayState.CONTINUE;

        // Walk needs ground contact and squared horizontal speed over 0.001, otherwise the idle
        // pose loops.
        final String next = e.onGround() && e.getDeltaMovement().horizontalDistanceSqr() > 0.001
                ? ANIM_WALK : ANIM_IDLE;
        if (!next.equals(currentAnim)) {
            currentAnim = next;
            if (ANIM_WALK.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_WALK));
            } else {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_IDLE));
            }
        }
        return PlayState.CONTINUE;
    }

    // ===== 属性 =====
    public static AttributeSupplier.Builder createProfessorAttributes() {
        // Starts from the vanilla Pillager attribute set and overrides only health and attack
        // damage with this class's constants.
        return Pillager.createAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, LASER_DAMAGE);
    }
}
