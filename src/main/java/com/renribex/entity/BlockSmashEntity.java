/*
 * Carries a pack of 1 to 12 blocks as one projectile whose synced block count becomes an H×W×D box
 * through packDims; that box sets the hitbox, the particle spread and the blast area. While flying
 * it deals no contact damage. The first terrain hit in onBlockImpact switches the synced phase to
 * embedded, stores the hit point and starts a 60-tick server countdown. Each later server tick
 * holds the entity still, emits particles and fires a damage pulse whenever the countdown reaches
 * a multiple of 10, then discards it at 0. The client only mirrors the phase to drive its own
 * embed progress.
 */
package com.renribex.entity;

import com.renribex.ModParticles;
import com.renribex.util.NoKnockback;
import com.renribex.world.ProfessorSkillProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 「方块猛击」投射物。
 *
 * <p>飞行阶段是一组方块打包成的立方柱投射物；
 * 撞到第一个方块后立刻「插进地面」停住，随即等间隔多次引爆，对附近敌对目标造成伤害。</p>
 *
 * <ul>
 *   <li>起速 = {@value #SMASH_SPEED}；</li>
 *   <li>插地停住后 {@value #EMBED_TICKS} tick 内每 {@value #EXPLOSION_INTERVAL} tick 引爆一次，
 *       共 {@value #PULSES} 次；</li>
 *   <li>每次引爆范围 = 碰撞盒向外扩 {@value #EXPLOSION_RADIUS}，碰撞盒随方块数量变大；</li>
 *   <li>伤害 = (基础伤害 × 累乘系数 + 受害者当前生命值 × 百分比) × 技能等级系数 / {@value #PULSES} per pulse。</li>
 * </ul>
 */
public class BlockSmashEntity extends OrcBulletEntity {

    // ─── 常量 ────────────────────────────────────────────────────────────
    /** 起速。 */
    private static final double SMASH_SPEED       = 1.75;
    /** 每 25 点生命值多装 1 个方块。 */
    private static final double HP_PER_BLOCK      = 25.0;
    /** 最少装载 2 个方块。 */
    private static final int    MIN_COUNT         = 2;
    /** 最多装载 12 个方块。 */
    private static final int    MAX_COUNT         = 12;
    /** 单个方块时的基础伤害。 */
    private static final float  BASE_DAMAGE       = 10.0f;
    /** 基础威力随数量的增长底数（每多 1 格 ×1.22）。 */
    private static final float  DAMAGE_GROWTH     = 1.22f;
    /** 按受害者当前生命值计算的百分比基数 / 每多一个方块的增量。 */
    private static final float  PCT_BASE          = 0.02f;
    /**
     * For 5 blocks the health share is 0.02 + 0.01 × 4 = 0.06 of the victim's current health.
     */
    private static final float  PCT_STEP          = 0.01f;
    /** 插进地面后停留并引爆的 tick 总数（3 秒）。 */
    private static final int    EMBED_TICKS       = 60;
    /** 插地后两次引爆之间的间隔 tick。 */
    private static final int    EXPLOSION_INTERVAL = 10;
    /** 总伤害均分成的引爆次数。 */
    private static final int    PULSES            = 6;
    /** 每次爆炸的伤害半径。 */
    private static final double EXPLOSION_RADIUS  = 2.5;
    /** 插地停留期间每 2 tick 喷一次烟尘 / 火焰粒子。 */
    private static final int    EFFECT_INTERVAL   = 2;

    // ─── 同步字段 / 状态 ─────────────────────────────────────────────────
    private static final EntityDataAccessor<BlockState> DATA_BLOCK =
        SynchedEntityData.defineId(BlockSmashEntity.class, EntityDataSerializers.BLOCK_STATE);
    /**
     * Number of blocks in the pack, synced so both sides derive the same pack dimensions; it stays
     * MIN_COUNT until launch or a save sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_COUNT =
        SynchedEntityData.defineId(BlockSmashEntity.class, EntityDataSerializers.INT);
    /** 0 = 飞行 / 1 = 已插地停住。 */
    private static final EntityDataAccessor<Byte> DATA_PHASE =
        SynchedEntityData.defineId(BlockSmashEntity.class, EntityDataSerializers.BYTE);
    public static final byte PHASE_FALL  = 0;
    public static final byte PHASE_EMBED = 1;

    // ─── 装载 → 立方柱几何 ──────────────────────────────────────────────
    /** 立方柱高度（Y，1..4 格）。 */
    private int packH = 1;
    /** 立方柱长度（X，1..4）。 */
    private int packW = 1;
    /** 立方柱宽度（Z，1..4）。 */
    private int packD = 1;
    /** 上次把 DATA_COUNT 翻译成 dims 的 count，数据就绪前用作哨兵。 */
    private int packCount = -1;

    // ─── 服务端运行时状态 ────────────────────────────────────────────────
    /** 插地后的引爆倒计时——到 0 时实体被移除。 */
    private int embedTicks = 0;
    /** 客户端插地进度计数。 */
    private int clientEmbedTicks = 0;
    /** 服务端在方块碰撞回调里写 pendingLanding，下一轮 tick 一次性把 pos 拉过去。 */
    @Nullable private Vec3 pendingLanding = null;
    /** 释放者——用作伤害来源与敌对判定。 */
    @Nullable private UUID casterId = null;
    /**
     * Cached caster object, not saved; after loading it stays null until resolveCaster finds the
     * entity by casterId.
     */
    @Nullable private SmilingProfessorEntity caster = null;

    public BlockSmashEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults give a 2-block stone pack in the flying phase, so an entity that was
        // never launched still has a valid shape.
        builder.define(DATA_BLOCK, Blocks.STONE.defaultBlockState());
        builder.define(DATA_COUNT, MIN_COUNT);
        builder.define(DATA_PHASE, PHASE_FALL);
    }

    // ─── 公开 getter / accessor ──────────────────────────────────────────
    public BlockState getBlockState() { return entityData.get(DATA_BLOCK); }
    public int getBlockCount()        { return entityData.get(DATA_COUNT); }
    public int getPackHeight()        { return packH; }
    public int getPackCellsX()        { return packW; }
    public int getPackCellsZ()        { return packD; }

    /** 把当前 {@link #DATA_COUNT} 翻译成立方柱尺寸，并通知引擎刷新碰撞盒。 */
    private void applyPackDims() {
        int[] dim = packDims(entityData.get(DATA_COUNT));
        // packCount records the count these dims were built from, so syncPackDims can tell when
        // the synced value has moved on; refreshDimensions then rebuilds the box from
        // getDimensions.
        packH = dim[0]; packW = dim[1]; packD = dim[2]; packCount = entityData.get(DATA_COUNT);
        refreshDimensions();
    }

    /** 守护——tick 头部用，防客户端 dims 还没收到 onSyncedDataUpdated。 */
    private void syncPackDims() {
        // packCount starts at −1, which no stored count can equal, so the first tick applies dims
        // if nothing has done so yet.
        if (entityData.get(DATA_COUNT) != packCount) applyPackDims();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The width uses the larger base side so the square box covers the whole pack: a 12-block
        // pack of (2, 2, 3) gets a box 3 wide and 2 tall.
        return EntityDimensions.fixed(Math.max(packW, packD), packH);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Runs whenever the count value changes, which keeps the hitbox in step with launches and
        // loads.
        if (DATA_COUNT.equals(key)) applyPackDims();
    }
    public boolean isEmbedded()       { return entityData.get(DATA_PHASE) == PHASE_EMBED; }
    /** 客户端插地进度，0..1。 */
    public float getEmbedProgress()   {
        // Counts only client ticks since the embedded phase was seen, so after 30 of them it
        // returns 0.5; the server's embedTicks is not synced.
        return Mth.clamp(clientEmbedTicks / (float) EMBED_TICKS, 0f, 1f);
    }

    /** 每 {@value #HP_PER_BLOCK} 点生命值多一个方块，再 clamp 到 [{@link #MIN_COUNT}, {@link #MAX_COUNT}]。 */
    public static int countFor(float healthSpent) {
        // Example: 60 health gives 2 + floor(2.4) = 4 blocks; 300 gives 14, which is clamped to
        // 12; a negative value floors below 2 and is raised to 2.
        int n = MIN_COUNT + (int) Math.floor(healthSpent / HP_PER_BLOCK);
        return Mth.clamp(n, MIN_COUNT, MAX_COUNT);
    }

    /**
     * <b>立方柱几何</b>——把 {@code count} 个方块打包成尽量接近正方体的 (H, W, D)；
     * 总体积 {@code ≥ count}，多出来的格子就空着。
     *
     * <p>碰撞盒高度 = H，底边 = {@code max(W, D)}。</p>
     */
    public static int[] packDims(int count) {
        // Counts below 1 count as 1. Each axis is capped at 4, so only counts up to 64 have a
        // fitting box; above that no candidate passes the volume check and the initial {1, 1, n}
        // is returned. The result order is {H, W, D}.
        int n = Math.max(1, count);
        // 扫描 (H, W, D)，目标是尽量 H==W==D（正方体）。
        int[] best = { 1, 1, n };
        int bestScore = Integer.MAX_VALUE;
        int bestMaxLeg = Integer.MAX_VALUE;     // 二次平手规则：选最大腿更小的（更接近正方体）
        int bestMinLeg = 0;
        for (int h = 1; h <= 4; h++) {
            for (int w = 1; w <= 4; w++) {
                // d starts at w, so W never exceeds D; that makes max(h, d) and min(h, w) the
                // largest and smallest of all three sides.
                for (int d = w; d <= 4; d++) {
                    int vol = h * w * d;
                    if (vol < n) continue;
                    int maxLeg = Math.max(h, d);
                    int minLeg = Math.min(h, w);
                    // score = 多余方块数 + 4 × (maxLeg - minLeg)：后半项惩罚偏离正方体的形状
                    int score = (vol - n) + 4 * (maxLeg - minLeg);
                    // Ties go to the smaller largest side, then the larger smallest side, and a
                    // full tie keeps the earlier candidate with h scanned first. For n = 2,
                    // (1,1,2) and (2,1,1) both score 4 and (1,1,2) wins; n = 8 gives (2,2,2) with
                    // score 0; n = 12 gives (2,2,3) over (3,2,2).
                    boolean better = score < bestScore
                        || (score == bestScore && (maxLeg < bestMaxLeg
                            || (maxLeg == bestMaxLeg && minLeg > bestMinLeg)));
                    if (better) {
                        bestScore = score; bestMaxLeg = maxLeg; bestMinLeg = minLeg;
                        best[0] = h; best[1] = w; best[2] = d;
                    }
                }
            }
        }
        return best;
    }

    /**
     * <b>立方柱每格形状</b>——把 {@code count} 个方块一格一格排进 (H, W, D) 网格，
     * 按 (Y, 以 X-Z 中心为圆心的平方距离) 升序排序，
     * 取前 count 个，多余格留空。
     */
    public static List<BlockPos> clusterCells(int count) {
        int n = Math.max(1, count);
        int[] d = packDims(n);
        int h = d[0], w = d[1], depth = d[2];
        List<BlockPos> all = new ArrayList<>(w * h * depth);
        // Cells are generated with y outermost, then z, then x; List.sort is stable, so cells at
        // the same height and distance keep this order.
        for (int y = 0; y < h; y++)
            for (int z = 0; z < depth; z++)
                for (int x = 0; x < w; x++) all.add(new BlockPos(x, y, z));
        // Centre of the X-Z base in cell coordinates, e.g. 0.5 for a side of 2 and 1.0 for a side
        // of 3.
        double cx = (w - 1) / 2.0, cz = (depth - 1) / 2.0;
        // 按 (Y, 距离中心平方距离) 升序——Y 低的先放、一层堆满再向上；
        // 同 Y 内由中心向外扩散，保证已放格围绕中心而非斜向不对称。
        all.sort((a, b) -> {
            if (a.getY() != b.getY()) return Integer.compare(a.getY(), b.getY());
            double da = sq(a.getX() - cx) + sq(a.getZ() - cz);
            double db = sq(b.getX() - cx) + sq(b.getZ() - cz);
            return Double.compare(da, db);
        });
        // Example for count 5: packDims gives (2, 2, 2), the four y = 0 cells all sit at squared
        // distance 0.5 and keep their order, and the fifth is (0, 1, 0). Copying the subList gives
        // a standalone list, not a view of the full grid.
        return new ArrayList<>(all.subList(0, Math.min(n, all.size())));
    }
    private static double sq(double v) { return v * v; }

    /**
     * 总伤害——{@code 基础伤害 × 累乘系数 + 受害者当前生命值 × 占比}。<br>
     * 基础伤害 {@value #BASE_DAMAGE} 随数量 ×{@link #DAMAGE_GROWTH} 累乘；
     * 生命值占比 = 基础 {@value #PCT_BASE}，每多一个方块额外 +{@value #PCT_STEP}。
     */
    public static float totalDamageFor(int count, float victimHealth) {
        // Example: 3 blocks against 100 health give 10 × 1.22² ≈ 14.88 plus 0.04 × 100 = 4, about
        // 18.88 in total.
        int n = Math.max(1, count);
        return BASE_DAMAGE * (float) Math.pow(DAMAGE_GROWTH, n - 1)
             + (PCT_BASE + PCT_STEP * (n - 1)) * victimHealth;
    }

    /**
     * 总伤害被均分给 6 次引爆。
     *
     * <p>伤害逻辑为 {@code 基础伤害 × 累乘系数 + 当前生命值 × 占比}，
     * 再乘技能等级系数。</p>
     */
    private float damagePerPulse(LivingEntity victim) {
        // The split is the same as totalDamageFor / PULSES, but the health share reads the
        // victim's health at each pulse, so it shrinks as earlier pulses wound it; for 3 blocks at
        // 100 health it is (14.88 + 4) / 6 ≈ 3.15 before the skill multiplier.
        int n = Math.max(1, getBlockCount());
        float phys = BASE_DAMAGE * (float) Math.pow(DAMAGE_GROWTH, n - 1) / PULSES;
        float pct  = (PCT_BASE + PCT_STEP * (n - 1)) * victim.getHealth() / PULSES;
        return (phys + pct) * ProfessorSkillProgress.damageMultiplier(level());
    }

    /**
     * 根据目标脚下的方块挑选外观：非空气且可碰撞 → 用原状态，否则兜底石块。
     * 避免空中目标拿到空气方块导致渲染全透明。
     */
    public static BlockState pickBlockState(ServerLevel sl, LivingEntity target) {
        // Samples the block one unit below the target's position.
        BlockPos below = BlockPos.containing(target.getX(), target.getY() - 1, target.getZ());
        BlockState s = sl.getBlockState(below);
        return (s.isAir() || !s.blocksMotion()) ? Blocks.STONE.defaultBlockState() : s;
    }

    /**
     * 发射入口——设置装载与外观，定位到起点后以恒定速度飞出。
     */
    public void launch(SmilingProfessorEntity caster, Vec3 startPos, Vec3 dir,
                       int blockCount, BlockState blockState) {
        // The caster is kept both as an object and as a UUID; only the UUID is written by
        // addAdditionalSaveData.
        this.caster = caster;
        this.casterId = caster.getUUID();
        // A count below 1 becomes 1 here, although countFor never returns less than 2.
        entityData.set(DATA_COUNT, Math.max(1, blockCount));
        entityData.set(DATA_BLOCK, blockState);
        entityData.set(DATA_PHASE, PHASE_FALL);
        // Called directly so the dims match the count at once, even when the new value equals the
        // default and setting it raised no change callback.
        applyPackDims();
        setPos(startPos.x, startPos.y, startPos.z);
        // The direction is normalised, so only its heading matters and the speed is 1.75 blocks
        // per tick.
        setDeltaMovement(dir.normalize().scale(SMASH_SPEED));
    }

    // ─── tick / 飞行 ─────────────────────────────────────────────────────
    @Override
    public void tick() {
        // Comes first so the hitbox and the pack sizes read by getters match the current count for
        // the rest of the tick.
        syncPackDims();
        if (!level().isClientSide) {
            // 服务端 onBlockImpact 排一个落点坐标，下一轮 tick 一次性钉到着落处。
            if (pendingLanding != null) {
                // The landing point recorded by onBlockImpact is applied here, before the parent
                // tick, and then cleared so it moves the entity only once.
                setPos(pendingLanding.x, pendingLanding.y, pendingLanding.z);
                pendingLanding = null;
            }
        } else if (isEmbedded() && clientEmbedTicks < EMBED_TICKS) {
            // Capped at EMBED_TICKS so getEmbedProgress tops out at 1.
            clientEmbedTicks++;
        }
        super.tick();           // 飞行体 tick
        if (level().isClientSide) return;

        if (isEmbedded() && level() instanceof ServerLevel sl) {
            // 插地后钉死，抹掉任何速度
            setDeltaMovement(Vec3.ZERO);

            // Uses the entity's age rather than the countdown, so effects come every other tick
            // whenever it landed.
            if (tickCount % EFFECT_INTERVAL == 0) spawnEmbedEffects(sl);
            // Pre-decrement: from 60 the countdown hits 50, 40, 30, 20, 10 and 0, giving six
            // pulses, and the last one fires on the tick the entity is discarded. A countdown
            // loaded as 0 becomes −1, which skips the pulse and still discards.
            if (--embedTicks % EXPLOSION_INTERVAL == 0) pulseExplosion(sl);
            if (embedTicks <= 0) discard();
        }
    }

    // ─── 碰撞钩 ──────────────────────────────────────────────────────────
    @Override
    protected boolean onBlockImpact(ServerLevel level, Vec3 hit, BlockHitResult blockHit) {
        // 首次命中地形：不消失、转入插地停驻阶段。
        if (isEmbedded()) return true;       // 插地后任何碰撞都不响应，避免重复触发
        // Setting the synced phase is what lets the client start its own embed progress.
        entityData.set(DATA_PHASE, PHASE_EMBED);
        embedTicks = EMBED_TICKS;
        // The hit point is applied at the start of the next tick, not inside this callback.
        pendingLanding = hit;
        setDeltaMovement(Vec3.ZERO);
        // 着地粒子——立柱体形大，扬得更广
        double s = packSpan() * 0.4;
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, hit.x, hit.y + 0.15, hit.z, 8, s, 0.1, s, 0.02);
        level.sendParticles(ParticleTypes.FLAME,
            hit.x, hit.y + 0.15, hit.z, 6, s * 0.9, 0.1, s * 0.9, 0.03);
        // 着地声音取装载方块的破坏音，缺省为石头。
        BlockState bs = getBlockState();
        // Uses stone's break sound when the carried state is null or air.
        var sound = (bs == null || bs.isAir()) ? SoundEvents.STONE_BREAK : bs.getSoundType().getBreakSound();
        level.playSound(null, BlockPos.containing(hit),
            sound, SoundSource.HOSTILE, 0.6f, 0.85f);
        return true;             // 停在命中点再爆
    }

    @Override
    protected boolean hasAlreadyHit(int id) { return true; }     // 不命中生物体
    /**
     * Contact damage is 0; all damage comes from pulseExplosion during the embedded phase.
     */
    @Override
    protected float computeDamage(LivingEntity victim) { return 0; }
    @Override
    protected void spawnHitEffect(Vec3 pos) {}

    // ─── 粒子 ────────────────────────────────────────────────────────────
    /** 每 2 tick 喷篝火烟尘 + 火焰，半径按立方体底跨度缩放；另在体心放一颗 {@code SPACE_DARK}。 */
    private void spawnEmbedEffects(ServerLevel sl) {
        double cx = getX();
        // 粒子喷在立方柱顶部附近。
        double cy = getY() + Math.max(0.9, packH - 0.15);
        double cz = getZ();
        // At least 0.3: span 1 gives 0.3, span 4 gives 1.2.
        double s = Math.max(0.3, packSpan() * 0.3);
        sl.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, cx, cy, cz,
            1, s, 0.05, s, 0.01);
        sl.sendParticles(ParticleTypes.FLAME,
            cx, cy, cz, 2, s * 0.93, 0.05, s * 0.93, 0.012);
        // With a count of 0 the particle packet spawns one particle and treats the offsets as its
        // motion, so it drifts upward from the pack's middle.
        sl.sendParticles(ModParticles.SPACE_DARK.get(),
            cx, getY() + packH * 0.5, cz, 0, 0.0, 0.02, 0.0, 1.0);
    }

    /** 立方体底的最大跨度——给粒子半径用（1..4 格）。 */
    private int packSpan() { return Math.max(packW, packD); }

    // ─── 引爆 ────────────────────────────────────────────────────────────
    /** 单次引爆——碰撞盒外扩 {@link #EXPLOSION_RADIUS} 内的敌对目标各受一份脉冲伤害。 */
    private void pulseExplosion(ServerLevel sl) {
        SmilingProfessorEntity c = resolveCaster(sl);
        // Without a caster that resolves and is not removed, the pulse does nothing at all, but
        // tick keeps counting down, so the entity still expires.
        if (c == null || c.isRemoved()) return;
        // A 12-block pack's box, 3 wide and 2 tall, becomes 8 × 7 × 8 after inflating.
        AABB aabb = getBoundingBox().inflate(EXPLOSION_RADIUS);
        boolean hit = false;
        for (LivingEntity t : sl.getEntitiesOfClass(LivingEntity.class, aabb)) {
            if (!ProfessorFactionGoals.isHostileTarget(c, t)) continue;
            // Clearing the invulnerability window lets each pulse land even if the target was just
            // hurt by something else.
            t.invulnerableTime = 0;
            // Damage is credited to the caster as a mob attack, and the amount is computed for
            // each victim from its own health.
            NoKnockback.hurt(t, sl.damageSources().mobAttack(c), damagePerPulse(t));
            hit = true;
        }
        // 爆炸粒子——半径按立方体跨度放大
        double cx = getX();
        double cy = getY() + packH * 0.5;      // 爆炸点在体块中央
        double cz = getZ();
        // At least 0.55: span 2 gives 0.7, span 4 gives 1.4.
        double boom = Math.max(0.55, packSpan() * 0.35);
        sl.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, cx, cy, cz,
            6, boom, 0.12, boom, 0.02);
        sl.sendParticles(ParticleTypes.FLAME,
            cx, cy, cz, 10, boom * 1.25, 0.18, boom * 1.25, 0.05);
        // The dark burst appears only when at least one target was damaged.
        if (hit) {
            sl.sendParticles(ModParticles.SPACE_DARK.get(),
                cx, cy, cz, 4, boom, 0.2, boom, 0.04);
        }
    }

    @Nullable
    private SmilingProfessorEntity resolveCaster(ServerLevel sl) {
        // Resolved lazily because only the UUID comes back from a save; a lookup that finds
        // nothing, or an entity of another type, leaves it null.
        if (caster == null && casterId != null
            && sl.getEntity(casterId) instanceof SmilingProfessorEntity p) caster = p;
        return caster;
    }

    // ─── 持久化 / 同步 ───────────────────────────────────────────────────
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Block", NbtUtils.writeBlockState(getBlockState()));
        tag.putInt("Count", getBlockCount());
        tag.putByte("Phase", entityData.get(DATA_PHASE));
        // Saving the countdown together with the phase lets a reloaded embedded pack keep pulsing
        // from where it stopped.
        tag.putInt("Embed", embedTicks);
        if (casterId != null) tag.putUUID("Caster", casterId);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Block")) {
            var lookup = BuiltInRegistries.BLOCK.asLookup();
            entityData.set(DATA_BLOCK,
                NbtUtils.readBlockState(lookup, tag.getCompound("Block")));
        }
        if (tag.contains("Count")) {
            // The loaded count is clamped to 1..12 and the dims are rebuilt at once.
            entityData.set(DATA_COUNT, Mth.clamp(tag.getInt("Count"), 1, MAX_COUNT));
            applyPackDims();
        }
        if (tag.contains("Phase"))  entityData.set(DATA_PHASE, tag.getByte("Phase"));
        // A missing tag reads as 0, so an entity loaded as embedded without it is discarded on its
        // next tick.
        embedTicks = tag.getInt("Embed");
        if (tag.hasUUID("Caster")) casterId = tag.getUUID("Caster");
    }
}
