/*
 * Defines a hostile ranged mob that mostly moves in water. Each server tick it counts down its
 * attack cooldown and copies it into synced entity data, which the client-side GeckoLib attack
 * controller reads. It then either runs combat against a living target or wanders underwater. In
 * water the combat code sets velocity directly: it keeps horizontal distance between 6 and 18
 * blocks, rises to the top water block, slows down, turns to the target and fires a harpoon once
 * aligned and off cooldown. On land it moves through the navigator instead, while registered goals
 * choose targets.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 水之怨灵 —— 以水中行动为主的远程兵种。
 *
 * <ul>
 *   <li>生命：50</li>
 *   <li>水中有目标时浮到水面附近，面朝目标发射鱼叉</li>
 *   <li>无目标时在水下 2~5 格深度漫游</li>
 *   <li>陆地上会跟随或远离目标，在射程内对准后也会射击</li>
 *   <li>射击范围 6~18 格</li>
 * </ul>
 */
public class OrcWaterGhostEntity extends Monster implements SeaOrcMob, RangedAttackMob, GeoEntity {

    // ─────────────────────── GeckoLib ───────────────────────

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ─────────────────────── 常量 ───────────────────────

    /** 上浮速度（每 tick） */
    private static final double ASCEND_SPEED = 0.1;
    /** 下沉速度（每 tick） */
    private static final double DESCEND_SPEED = 0.05;

    /** 攻击冷却（tick） */
    private static final int ATTACK_INTERVAL = 40;
    /** 攻击范围（格，按距离平方） */
    private static final double ATTACK_RANGE_MIN_SQR = 6.0 * 6.0;
    /**
     * Both range limits are squared so they can be compared with squared horizontal distances
     * without a square root: 6² = 36 and 18² = 324.
     */
    private static final double ATTACK_RANGE_MAX_SQR = 18.0 * 18.0;
    /** 面向目标的水平角阈值（度） */
    private static final float ALIGN_DEG = 15.0F;

    /** 正常状态的目标深度：2 ~ 5 格 */
    private static final double WANDER_DEPTH_MIN = 2.0;
    /**
     * Depth is measured downward from the Y of the topmost water block above the mob, as returned
     * by getWaterSurfaceY.
     */
    private static final double WANDER_DEPTH_MAX = 5.0;

    /**
     * Client-visible copy of attackCooldown, written only in tick on the server; the attack
     * animation controller plays while it is above zero.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_COOLDOWN =
            SynchedEntityData.defineId(OrcWaterGhostEntity.class, EntityDataSerializers.INT);

    // ─────────────────────── 实例字段 ───────────────────────

    private int attackCooldown = 0;
    private float wanderYaw = 0;       // 无目标时的漫游转向
    /**
     * Ticks left before tickWander picks a new heading; starting at 0 makes the first wander tick
     * choose one at once.
     */
    private int wanderTimer = 0;

    // ═══════════════════════ 构造 ═══════════════════════

    public OrcWaterGhostEntity(EntityType<? extends Monster> type, Level level) {
        // A water malus of 0 lets the navigator path through water at no extra cost.
        super(type, level);
        this.setPathfindingMalus(PathType.WATER, 0.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The synced cooldown must be registered here with a default of 0 before tick or the
        // animation controller can read or write it.
        builder.define(DATA_ATTACK_COOLDOWN, 0);
    }

    // ═══════════════════════ 属性 & 注册准备 ═══════════════════════

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the standard monster attributes and overrides or adds the listed values;
        // getSwimSpeed derives swim speed from the movement speed set here.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    public static EntityType.Builder<OrcWaterGhostEntity> entityTypeBuilder() {
        // The hitbox is 0.6 wide and 1.95 tall, and clientTrackingRange is counted in chunks.
        return EntityType.Builder.of(OrcWaterGhostEntity::new, MobCategory.MONSTER)
                .sized(0.6F, 1.95F)
                .clientTrackingRange(10);
    }

    // ═══════════════════════ GeckoLib 动画注册 ═══════════════════════

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // ① 攻击 —— 冷却期间播放
        controllers.add(new AnimationController<>(this, "attack", 0, state -> {
            // The cooldown set by an attack reaches synced data one tick later as 39, so this
            // branch plays for about 39 ticks after each shot.
            if (this.entityData.get(DATA_ATTACK_COOLDOWN) > 0) {
                return state.setAndContinue(
                        RawAnimation.begin().thenPlay("举枪射击"));
            }
            return PlayState.STOP;
        }));

        // ② 游泳 —— 仅水中
        controllers.add(new AnimationController<>(this, "swim", 0, state -> {
            // Swim and walk share this water check, so no more than one of them plays at a time.
            if (this.isInWaterOrBubble()) {
                return state.setAndContinue(
                        RawAnimation.begin().thenPlay("游泳"));
            }
            return PlayState.STOP;
        }));

        // ③ 行走 —— 仅非水中且在移动时
        controllers.add(new AnimationController<>(this, "walk", 0, state -> {
            // The 0.001 threshold on squared horizontal speed (about 0.03 blocks per tick) keeps
            // tiny leftover motion from starting the walk animation.
            if (!this.isInWaterOrBubble() && this.getDeltaMovement().horizontalDistanceSqr() > 0.001) {
                return state.setAndContinue(
                        RawAnimation.begin().thenPlay("向前走路2"));
            }
            return PlayState.STOP;
        }));

        // ④ 眨眼 —— 始终循环
        controllers.add(new AnimationController<>(this, "blink", 0, state ->
                state.setAndContinue(RawAnimation.begin().thenLoop("眨眼"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    // ═══════════════════════ RangedAttackMob 实现 ═══════════════════════

    @Override
    public void performRangedAttack(LivingEntity target, float distanceFactor) {
        // Spawning the harpoon, particles and the cooldown reset happen only on the server.
        if (this.level().isClientSide) return;

        // In water the shot starts 1.3 above the top water block rather than at eye level, so it
        // leaves from above the surface even while the body is submerged.
        double shootY = this.isInWaterOrBubble()
                ? this.getWaterSurfaceY() + 1.3  // 水面上方作为鱼叉射击点
                : this.getEyeY();
        Vec3 from = new Vec3(this.getX(), shootY, this.getZ());
        double dx = target.getX() - from.x;
        // Aims at one third of the target's height above its feet.
        double dy = target.getY(1.0 / 3.0) - shootY;
        double dz = target.getZ() - from.z;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Guards the normalising division below when the shot origin and aim point coincide.
        if (len < 0.0001) return;

        // Unit vector from origin to aim point; for example dx 12, dy 0, dz 9 gives len 15 and dir
        // (0.8, 0, 0.6).
        Vec3 dir = new Vec3(dx / len, dy / len, dz / len);
        OrcHarpoonEntity harpoon = ModEntities.ORC_HARPOON.get().create(this.level());
        if (harpoon != null) {
            // Setting the start position and direction is left to the harpoon, and the entity is
            // added to the level only when create returned one.
            harpoon.shoot(this, from, dir);
            this.level().addFreshEntity(harpoon);
        }

        // 发射气泡粒子
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.BUBBLE, from.x, shootY, from.z, 6, 0.15, 0.05, 0.15, 0.02);
        }

        // Pitch varies randomly between 0.9 and 1.1.
        this.playSound(SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, 1.0F, 0.9F + this.getRandom().nextFloat() * 0.2F);
        this.swing(InteractionHand.MAIN_HAND);
        // Restarts the 40-tick cooldown, which tick counts down by one per tick.
        this.attackCooldown = ATTACK_INTERVAL;
    }

    // ═══════════════════════ tick ═══════════════════════

    @Override
    public void tick() {
        // Runs the inherited tick, including goals and movement, before the custom logic, which
        // then overrides velocity and rotation for this tick.
        super.tick();
        if (this.level().isClientSide) return;

        // 减少攻击冷却
        if (this.attackCooldown > 0) this.attackCooldown--;
        // Synced on every server tick, so the client always gets the value after this tick's
        // decrement.
        this.entityData.set(DATA_ATTACK_COOLDOWN, this.attackCooldown);

        LivingEntity target = this.getTarget();
        // A dead target still held in getTarget is treated as no target, so the mob goes back to
        // wandering.
        if (target != null && target.isAlive()) {
            this.tickCombat(target);
        } else {
            this.tickWander();
        }

        // 身体和头部朝向与 yaw 保持一致
        this.yBodyRot = this.getYRot();
        // Forces body and head to the yaw set by the swim and face helpers, so the model and the
        // harpoon direction agree.
        this.yHeadRot = this.getYRot();
    }

    // ─────────────── 战斗状态：浮到水面附近，面朝目标射击 ───────────────

    private void tickCombat(LivingEntity target) {
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        double hDistSqr = dx * dx + dz * dz;
        double surfaceY = this.getWaterSurfaceY();
        // Positive when the mob is below the top water block; for example, a surface at 64 and Y
        // 61.5 give a depth of 2.5.
        double depth = surfaceY - this.getY();

        if (this.isInWaterOrBubble()) {
            // 1. 太近 → 远离目标
            if (hDistSqr < ATTACK_RANGE_MIN_SQR) {
                this.swimAway(target);
                // swimAway writes only x and z, and maintainDepth writes only y. Together they set
                // all three axes.
                this.maintainDepth(surfaceY, WANDER_DEPTH_MIN, WANDER_DEPTH_MAX);

            // 2. 太远 → 靠近目标
            } else if (hDistSqr > ATTACK_RANGE_MAX_SQR) {
                this.swimTowards(target);
                this.maintainDepth(surfaceY, WANDER_DEPTH_MIN, WANDER_DEPTH_MAX);

            // 3. 离水面太深 → 上浮并靠近目标
            } else if (depth > 0.4) {
                // Only vertical speed is set here; swimTowards then fills in x and z while keeping
                // this upward speed.
                Vec3 m = this.getDeltaMovement();
                this.setDeltaMovement(m.x, ASCEND_SPEED, m.z);
                this.swimTowards(target);

            // 4. 已接近水面 → 面朝目标，在射程内发射鱼叉
            } else {
                // Only the final branch can shoot; the range checks are repeated because this
                // branch is reached by depth alone, and near-surface means a depth of 0.4 or less.
                this.drift();
                this.faceTowards(target);
                if (this.attackCooldown <= 0
                        && hDistSqr >= ATTACK_RANGE_MIN_SQR
                        && hDistSqr <= ATTACK_RANGE_MAX_SQR
                        && this.isAligned(target)) {
                    this.performRangedAttack(target, 1.0F);
                }
            }

        } else {
            // 陆地上：太远则跟随，太近则后退，否则对准后射击
            if (hDistSqr > ATTACK_RANGE_MAX_SQR) {
                // On land, movement uses the navigator instead of direct velocity.
                this.getNavigation().moveTo(target, 1.0);
            } else if (hDistSqr < 36) {
                // 36 equals ATTACK_RANGE_MIN_SQR, a 6-block horizontal radius.
                double len = Math.sqrt(dx * dx + dz * dz);
                if (len > 0.0001) {
                    // Target point 6 blocks straight away from the target; for a target 3 blocks
                    // east it is 6 blocks west of the mob.
                    this.getNavigation().moveTo(
                            this.getX() - dx / len * 6,
                            this.getY(),
                            this.getZ() - dz / len * 6,
                            1.0
                    );
                }
            } else {
                this.faceTowards(target);
                if (this.attackCooldown <= 0 && this.isAligned(target)) {
                    this.performRangedAttack(target, 1.0F);
                }
            }
        }
    }

    // ─────────────── 待机漫游：2 ~ 5 格深 ───────────────

    private void tickWander() {
        // Out of water nothing here sets velocity, so only the inherited goals move the mob.
        if (!this.isInWaterOrBubble()) return;  // 不在水中则原地待命

        // 定期换方向漫游
        if (--this.wanderTimer <= 0) {
            // The next heading change comes after 40 to 119 ticks, and the new yaw is uniform over
            // 0 to 360 degrees.
            this.wanderTimer = 40 + this.random.nextInt(80);
            this.wanderYaw = this.random.nextFloat() * 360;
        }
        this.swimYaw(this.wanderYaw);
        this.maintainDepth(this.getWaterSurfaceY(), WANDER_DEPTH_MIN, WANDER_DEPTH_MAX);
    }

    // ═══════════════════════ 游泳辅助 ═══════════════════════

    /** 沿指定 yaw 方向游动 */
    private void swimYaw(float yawDeg) {
        double speed = this.getSwimSpeed();
        double rad = yawDeg * (Math.PI / 180.0);
        Vec3 m = this.getDeltaMovement();
        // (-sin, cos) matches the game's yaw convention, in which yaw 0 faces +Z and 90 faces -X;
        // vertical speed is kept for maintainDepth.
        this.setDeltaMovement(-Math.sin(rad) * speed, m.y, Math.cos(rad) * speed);
        // Turns at most 8 degrees per tick, so movement can point ahead of where the body faces.
        this.setYRot(Mth.approachDegrees(this.getYRot(), yawDeg, 8.0F));
    }

    /** 向目标靠近 */
    private void swimTowards(LivingEntity target) {
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        // No horizontal change when directly above or below the target.
        if (len < 0.0001) return;

        double speed = this.getSwimSpeed();
        Vec3 m = this.getDeltaMovement();
        this.setDeltaMovement(dx / len * speed, m.y, dz / len * speed);

        // atan2(-dx, dz) inverts the yaw convention used in swimYaw: a target due east (dx 1, dz
        // 0) gives -90 degrees.
        float yawDeg = (float) (Math.atan2(-dx, dz) * (180.0 / Math.PI));
        this.setYRot(Mth.approachDegrees(this.getYRot(), yawDeg, 8.0F));
    }

    /** 远离目标 */
    private void swimAway(LivingEntity target) {
        // The offset points from target to self, so the same velocity and yaw formulas as
        // swimTowards move and face away.
        double dx = this.getX() - target.getX();
        double dz = this.getZ() - target.getZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.0001) return;

        double speed = this.getSwimSpeed();
        Vec3 m = this.getDeltaMovement();
        this.setDeltaMovement(dx / len * speed, m.y, dz / len * speed);

        float yawDeg = (float) (Math.atan2(-dx, dz) * (180.0 / Math.PI));
        this.setYRot(Mth.approachDegrees(this.getYRot(), yawDeg, 8.0F));
    }

    /** 面朝目标（不施加游速） */
    private void faceTowards(LivingEntity target) {
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        float yawDeg = (float) (Math.atan2(-dx, dz) * (180.0 / Math.PI));
        // Turns up to 12 degrees per tick, faster than the 8 used while swimming, so aiming closes
        // quickly.
        this.setYRot(Mth.approachDegrees(this.getYRot(), yawDeg, 12.0F));
    }

    /** 自身水平朝向是否已对准目标 */
    private boolean isAligned(LivingEntity target) {
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        float aimYaw = (float) (Math.atan2(-dx, dz) * (180.0 / Math.PI));
        // wrapDegrees maps the difference into -180..180, so yaw 350 against an aim of -5 gives -5
        // and counts as aligned.
        return Math.abs(Mth.wrapDegrees(this.getYRot() - aimYaw)) <= ALIGN_DEG;
    }

    /** 水中有效移动速度 */
    private double getSwimSpeed() {
        // Falls back to 0.3 × 0.7 = 0.21 blocks per tick if the attribute is missing, which
        // matches the default from createAttributes.
        if (this.getAttribute(Attributes.MOVEMENT_SPEED) != null) {
            return this.getAttribute(Attributes.MOVEMENT_SPEED).getValue() * 0.7;
        }
        return 0.3 * 0.7;
    }

    /** 维持游泳深度：过浅则下沉，过深则上浮 */
    private void maintainDepth(double surfaceY, double minD, double maxD) {
        // Only the y component is changed. For example, depth 1 gives -0.05 (sinks), depth 6 gives
        // +0.05 (rises), and depth 3 halves the current vertical speed.
        double depth = surfaceY - this.getY();
        Vec3 m = this.getDeltaMovement();
        double newY = m.y;
        if (depth < minD) {
            newY = -DESCEND_SPEED;
        } else if (depth > maxD) {
            newY = 0.05;
        } else {
            // 在范围内 → 阻尼垂直速度
            newY = m.y * 0.5;
        }
        this.setDeltaMovement(m.x, newY, m.z);
    }

    /** 水平漂浮阻力 */
    private void drift() {
        Vec3 m = this.getDeltaMovement();
        // Keeps 30% of horizontal speed and zeroes vertical speed, so the mob holds its height at
        // the surface while it aims.
        this.setDeltaMovement(m.x * 0.3, 0.0, m.z * 0.3);
    }

    /** 从当前位置向上查找水面高度 */
    private double getWaterSurfaceY() {
        net.minecraft.core.BlockPos.MutableBlockPos pos =
                new net.minecraft.core.BlockPos.MutableBlockPos();
        // Starts at the mob's own block and climbs while that block holds water, stopping at the
        // build limit.
        pos.set(this.blockPosition().getX(), this.blockPosition().getY(),
                this.blockPosition().getZ());
        int maxY = this.level().getMaxBuildHeight();
        while (pos.getY() < maxY && this.level().getFluidState(pos).is(Fluids.WATER)) {
            pos.setY(pos.getY() + 1);
        }
        // Returns the Y of the last water block, for example 64 when water fills 60 to 64 and 65
        // is air; out of water it returns one below the mob's block.
        return pos.getY() - 1;
    }

    // ═══════════════════════ Goal ═══════════════════════

    @Override
    protected void registerGoals() {
        // These goals add inherited movement and looking; tick then overrides rotation and, while
        // in water, velocity on the same tick.
        this.goalSelector.addGoal(1, new RandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));

        // Lower numbers win: retaliation first, then players, then hostile mobs that do not
        // implement OrcMob, then iron golems.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this, Mob.class, true,
                e -> e instanceof Enemy && !(e instanceof OrcMob)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    // ═══════════════════════ 伤害 ═══════════════════════

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Suffocation from being inside blocks is ignored; all other damage goes through normal
        // handling.
        if (source.is(DamageTypes.IN_WALL)) return false;
        return super.hurt(source, amount);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Keeps any inherited drops, then adds 4 + nextInt(5), which is 4 to 8 copper ingots.
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // 掉落 4~8 铜锭
        this.spawnAtLocation(new ItemStack(Items.COPPER_INGOT, 4 + this.random.nextInt(5)));
    }
}
