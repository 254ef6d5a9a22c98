/*
 * Defines a flamethrower mob that sides with the professor faction and its players, sprays flame
 * bullets at other targets, and animates through GeckoLib. Callers of fireGunAt or fireRifle drive
 * the shooting, which meters shots with an accumulator, spawns spread-out bullet entities, and
 * counts rounds until a burst of 150 forces a 70-tick reload. On the server, tick() regenerates
 * health and counts down both the shooting-animation window and the reload, and it clears the
 * counters when the reload ends. Four synced values carry the shooting flag, the reloading flag,
 * the burst sequence and the pose to the client, where the animation predicate picks the reload,
 * shoot, walk or idle clip. The owner professor, home village and flame colour persist in save
 * data.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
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
import net.minecraft.world.level.Level;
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
 * 教授·劫掠者 火焰工程师：向敌对目标发射"教授火焰弹"。
 * 使用教授阵营的通用 AI（跟随/巡逻/清怪/视野）。
 *
 * 战斗数值：每轮扫射 150 发（平均每 tick 1.5 发，每 tick 最多 2 发），之后换弹 70 tick；
 * 射程 16 格；15% 概率为蓝色火焰。
 *
 * 换弹时（reloading=true）不能开火（由 fireRifle() 判定）。
 */
public class ProfessorPillagerFlameEngineerEntity extends Monster implements ProfessorFactionMob, AdvancedMob,
        GunMob, GeoEntity {

    public static final double MAX_HEALTH = 40.0;
    /**
     * Health regained per second; tick() spreads it as 2.0 / 20 = 0.1 per tick.
     */
    public static final float REGEN_PER_SECOND = 2.0F;
    public static final double ARMOR = 20.0;
    /** 每颗火焰弹的伤害，也作为攻击伤害属性。 */
    public static final double BULLET_DAMAGE = 3.0;
    /** 火焰射程（格） */
    public static final float FLAME_RANGE = 16.0F;

    /** 蓝焰概率 */
    private static final float BLUE_FLAME_CHANCE = 0.15F;
    /** 累加器每发一颗扣除的量 */
    private static final int BURST_CYCLE_TICKS = 100;
    /** 每轮扫射的发数；也是累加器每 tick 的增量 */
    private static final int ROUNDS_PER_BURST = 150;
    /** 每个 tick 最多发射多少颗火焰弹 */
    private static final int MAX_SHOTS_PER_TICK = 2;
    /** 开火间隔（tick） */
    private static final int FIRE_INTERVAL_TICKS = 1;
    /** 每次扫射后强制换弹的次数（1 次扫射后换弹） */
    private static final int BURSTS_PER_MAGAZINE = 1;
    /** 换弹时间（tick） */
    private static final int RELOAD_TICKS = 70;

    /** 射击动画时长（tick）；用来算停火宽限 */
    private static final int SHOOT_ANIM_TICKS = 102;

    /** 两种射击姿态的权重（%）；加起来应为 100 */
    private static final int POSE_WEIGHT_MAIN = 60;          // 攻击1
    private static final int POSE_WEIGHT_ALT1 = 40;          // 攻击2

    /** 弹道散射半角（度） */
    private static final float SPREAD_DEG = 10.0F;

    /**
     * Clip names passed to GeckoLib; they must match the animation names in the model's animation
     * file.
     */
    private static final String ANIM_WALK = "移动";
    private static final String ANIM_IDLE = "举枪";
    private static final String ANIM_SHOOT = "攻击1";        // 攻击1
    private static final String ANIM_SHOOT_ALT1 = "攻击2";   // 攻击2
    private static final String ANIM_RELOAD = "换弹";

    // ---------- 同步数据 ----------
    private static final EntityDataAccessor<Boolean> DATA_SHOOTING = SynchedEntityData.defineId(ProfessorPillagerFlameEngineerEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Mirrors the server-side reloading flag so the client can play the reload clip.
     */
    private static final EntityDataAccessor<Boolean> DATA_RELOADING = SynchedEntityData.defineId(ProfessorPillagerFlameEngineerEntity.class, EntityDataSerializers.BOOLEAN);
    /** 扫射序号：每开始新一轮扫射 +1，客户端据此识别「新扫射」重选姿态动画 */
    private static final EntityDataAccessor<Integer> DATA_BURST_SEQ = SynchedEntityData.defineId(ProfessorPillagerFlameEngineerEntity.class, EntityDataSerializers.INT);
    /** 本次扫射用哪个姿态：0=攻击1，1=攻击2（客户端据此决定播哪个动画） */
    private static final EntityDataAccessor<Integer> DATA_BURST_POSE = SynchedEntityData.defineId(ProfessorPillagerFlameEngineerEntity.class, EntityDataSerializers.INT);

    /**
     * GeckoLib's per-entity animation state, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    // ---------- 归属与家园 ----------
    private UUID professorId = null;
    /**
     * Stored as an immutable copy by setHomeVillage and saved as three separate ints.
     */
    private BlockPos homeVillage = null;

    // ---------- 服务端内部状态 ----------
    /** 射击动画剩余 tick */
    private int shootAnimTicks = 0;
    /**
     * Rounds fired in the current burst; reaching 150 ends the burst, and a value of zero marks
     * the next round as the start of a new burst.
     */
    private int roundsInBurst = 0;
    /**
     * Bursts completed since the last reload; with one burst per magazine, the first completed
     * burst triggers a reload.
     */
    private int burstsFired = 0;
    private boolean reloading = false;
    /**
     * Ticks left in the reload, set to 70 and counted down in tick().
     */
    private int reloadTimer = 0;
    /** 开火累加器（服务端）：每 tick +150，每发 -100 */
    private int burstAccumulator = 0;

    /**
     * Colour used for every bullet this entity fires; blueFlameRolled records that the colour has
     * been decided, so a loaded value is not re-rolled.
     */
    private boolean blueFlame = false;
    private boolean blueFlameRolled = false;

    /**
     * Client-side animation bookkeeping: the clip last handed to the controller and the last burst
     * sequence seen, so clips are set only when they change.
     */
    private String currentAnim = "";
    private int lastBurstSeq = 0;

    public ProfessorPillagerFlameEngineerEntity(EntityType<? extends ProfessorPillagerFlameEngineerEntity> type, Level level) {
        super(type, level);
        // Persistence keeps the entity from despawning; the main hand starts empty.
        this.setPersistenceRequired();
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // The colour is rolled on the server only; a later load from save data overwrites it.
        if (!level.isClientSide) {
            blueFlame = this.random.nextFloat() < BLUE_FLAME_CHANCE;
            blueFlameRolled = true;
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SHOOTING, false);
        builder.define(DATA_RELOADING, false);
        builder.define(DATA_BURST_SEQ, 0);
        builder.define(DATA_BURST_POSE, 0);
    }

    // ---------- 目标过滤：不以玩家及教授阵营为目标 ----------
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Refused targets return without calling super, so the current target stays; a null target
        // matches none of these checks and still clears it.
        if (target instanceof Player) return;
        if (target instanceof ProfessorFactionMob) return;
        if (target instanceof SmilingProfessorEntity) return;
        super.setTarget(target);
    }

    /** 不阻止玩家睡眠。 */
    @Override
    public boolean isPreventingPlayerRest(Player player) { return false; }

    // ---------- 阵营判定 ----------
    @Override
    public boolean isAlliedTo(Entity other) {
        // Players count as allies here, matching the target filter above.
        if (other instanceof ProfessorFactionMob) return true;
        if (other instanceof SmilingProfessorEntity) return true;
        if (other instanceof Player) return true;
        return super.isAlliedTo(other);
    }

    // ---------- 归属与家园 getters/setters ----------
    @Override public UUID getProfessorId() { return professorId; }
    @Override public void setProfessorId(UUID id) { this.professorId = id; }
    @Override public BlockPos getHomeVillage() { return homeVillage; }
    /**
     * immutable() keeps a caller's mutable position from changing the stored home later.
     */
    @Override public void setHomeVillage(BlockPos pos) { this.homeVillage = pos == null ? null : pos.immutable(); }

    // ---------- AI ----------
    @Override
    protected void registerGoals() {
        // Both selectors are emptied first, so only the goals below run; lower numbers have higher
        // priority.
        this.goalSelector.removeAllGoals(g -> true);
        this.targetSelector.removeAllGoals(g -> true);

        this.goalSelector.addGoal(0, new FloatGoal(this));
        // 骑乘
        this.goalSelector.addGoal(1, new ProfessorMountGoal(this));
        // 掩体射击
        this.goalSelector.addGoal(2, new CoverAttackGoal(this));
        // 支援
        this.goalSelector.addGoal(3, new AdvancedPillagerSupportGoal(this));
        // 跟随教授、巡逻、闲逛与视线；清怪
        this.goalSelector.addGoal(8, ProfessorFactionGoals.follow(this, this::getProfessorId, this::getHomeVillage, 1.0, 6.0F, 24.0F));
        this.goalSelector.addGoal(9, ProfessorFactionGoals.squadPatrol(this, this::getHomeVillage, 1.0, 64.0));
        this.goalSelector.addGoal(10, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(11, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
        this.targetSelector.addGoal(4, ProfessorFactionGoals.clearHostiles(this, 16.0));
    }

    // ---------- 生存 ----------
    @Override
    public void tick() {
        super.tick();
        // Everything below is server state; the client only reads the synced flags.
        if (this.level().isClientSide) return;

        // Rolls the colour if neither the constructor nor loaded save data has set it.
        if (!blueFlameRolled) {
            blueFlame = this.random.nextFloat() < BLUE_FLAME_CHANCE;
            blueFlameRolled = true;
        }

        if (this.getHealth() < this.getMaxHealth()) {
            // Heals 0.1 per tick, which is 2 health per second at 20 ticks per second.
            this.heal(REGEN_PER_SECOND / 20.0F);
        }

        // 射击动画倒计时
        if (shootAnimTicks > 0) {
            // When the window runs out, the synced shooting flag drops, and the client falls back
            // to walk or idle.
            shootAnimTicks--;
            if (shootAnimTicks == 0) entityData.set(DATA_SHOOTING, false);
        }

        // 换弹倒计时 → 恢复射击
        if (reloading) {
            reloadTimer--;
            // Ending the reload resets the burst counters and the accumulator, so the next
            // fireRifle call starts a fresh burst with the accumulator at zero.
            if (reloadTimer <= 0) {
                reloading = false;
                roundsInBurst = 0;
                burstsFired = 0;
                burstAccumulator = 0;
                entityData.set(DATA_RELOADING, false);
            }
        }
    }

    /**
     * 计算本 tick 应当发射的火焰弹数量。
     * <p>累加器每 tick 加 150，每发一颗扣 100，每 tick 最多 2 发；平均每 tick 1.5 发。</p>
     */
    private int shotsThisTick() {
        // Shots are counted per call. Trace from 0: adding 150 gives one shot and leaves 50; the
        // next call reaches 200, gives two shots and leaves 0. Calls therefore alternate 1, 2, 1,
        // 2, and the accumulator stays at 0 or 50.
        burstAccumulator += ROUNDS_PER_BURST;
        int shots = 0;
        while (burstAccumulator >= BURST_CYCLE_TICKS && shots < MAX_SHOTS_PER_TICK) {
            burstAccumulator -= BURST_CYCLE_TICKS;
            shots++;
        }
        return shots;
    }

    /** 朝目标发射火焰弹。可在一个 tick 连发多颗（累加器控制）。 */
    public void fireRifle(LivingEntity target) {
        // Only a server level can spawn bullets; on the client this returns at once.
        if (!(this.level() instanceof ServerLevel sl)) return;
        if (reloading) return;

        // The accumulator advances only on calls that pass the reload check, so reload time does
        // not bank extra shots.
        int shots = shotsThisTick();
        if (shots <= 0) return;

        // 发射点与瞄准向量
        Vec3 from = new Vec3(this.getX(), this.getY() + this.getBbHeight() * 0.6, this.getZ());
        // Aims from 60% of this body's height to the middle of the target; the vector is computed
        // once, so every shot in this call shares it before spread is added.
        Vec3 aim = new Vec3(target.getX() - from.x,
                target.getY() + target.getBbHeight() * 0.5 - from.y,
                target.getZ() - from.z);

        for (int i = 0; i < shots; i++) {
            // The first round of a pair can complete the burst and start a reload, in which case
            // the second round is dropped.
            if (reloading) break;
            Vec3 dir = aim.normalize();
            // A zero aim vector (target at the muzzle) skips the spread and is fired as is.
            if (dir.lengthSqr() > 1.0e-6) {
                double hDist = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
                // Converts the direction to yaw and pitch in degrees. For example, aiming along +Z
                // gives yaw 0 and pitch 0, and the rebuild below with no spread returns (0, 0, 1).
                float aimYaw = (float) (Mth.atan2(-dir.x, dir.z) * Mth.RAD_TO_DEG);
                float aimPitch = (float) (Mth.atan2(dir.y, Math.max(hDist, 1.0e-6)) * Mth.RAD_TO_DEG);
                // Each angle gets an independent offset in [-10, 10) degrees and is then converted
                // to radians for Mth.sin and Mth.cos.
                float yaw = (aimYaw + (this.random.nextFloat() * 2F - 1F) * SPREAD_DEG) * ((float) Math.PI / 180F);
                float pitch = (aimPitch + (this.random.nextFloat() * 2F - 1F) * SPREAD_DEG) * ((float) Math.PI / 180F);
                // Rebuilds a unit vector from yaw and pitch, using the same convention as the
                // atan2 calls above.
                dir = new Vec3(
                        -Mth.sin(yaw) * Mth.cos(pitch),
                        Mth.sin(pitch),
                        Mth.cos(yaw) * Mth.cos(pitch));
            }
            // create may return null; the round is still counted below in that case.
            ProfessorFlameBulletEntity flame = ModEntities.PROFESSOR_FLAME_BULLET.get().create(sl);
            if (flame != null) {
                flame.setBlueFlame(blueFlame);
                flame.shoot(this, from, dir, BULLET_DAMAGE);
                sl.addFreshEntity(flame);
            }
            // A new burst rolls a pose and bumps the sequence; the bump is what tells the client
            // to restart the shoot clip, even when the pose repeats.
            if (roundsInBurst == 0) {
                // 新一轮扫射：随机决定本轮姿态（攻击1 60% / 攻击2 40%），同步给客户端重选动画
                entityData.set(DATA_BURST_POSE, rollPose());
                entityData.set(DATA_BURST_SEQ, entityData.get(DATA_BURST_SEQ) + 1);
                this.shootAnimTicks = SHOOT_ANIM_TICKS;
                entityData.set(DATA_SHOOTING, true);
            } else if (this.shootAnimTicks <= 0) {
                // 姿态动画播完但射击仍在继续：重新计时
                this.shootAnimTicks = SHOOT_ANIM_TICKS;
                // The sequence is not bumped here, so the client keeps the clip it is already
                // playing.
                entityData.set(DATA_SHOOTING, true);
            }
            onRoundFired();
        }

        // Plays one sound per call that fired, with pitch chosen randomly between 0.9 and 1.1.
        this.playSound(SoundEvents.BLAZE_SHOOT, 0.75F, 0.9F + this.getRandom().nextFloat() * 0.2F);
    }

    /** 按权重随机一个射击姿态：0=攻击1(60%)、1=攻击2(40%) */
    private int rollPose() {
        // With weights 60 and 40, nextInt(100) returns 0 to 99: values 0 to 59 give pose 0 and 60
        // to 99 give pose 1. The guard avoids calling nextInt with a non-positive bound, which
        // throws.
        int total = POSE_WEIGHT_MAIN + POSE_WEIGHT_ALT1;
        if (total <= 0) return 0;
        return this.random.nextInt(total) < POSE_WEIGHT_MAIN ? 0 : 1;
    }

    /**
     * Counts each round. At 150 the burst closes and, because one burst fills the magazine,
     * reloading starts for 70 ticks; fireRifle refuses to shoot until tick() clears it. At 1.5
     * rounds per call, a burst lasts 100 calls.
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

    public int getFireIntervalTicks() { return FIRE_INTERVAL_TICKS; }
    public boolean isReloading() { return reloading; }

    /**
     * The GunMob entry points delegate to the methods above, so outside callers get the same
     * reload and range rules.
     */
    @Override
    public void fireGunAt(LivingEntity target) { fireRifle(target); }

    @Override
    public boolean isGunReloading() { return isReloading(); }

    @Override
    public int getGunIntervalTicks() { return getFireIntervalTicks(); }

    @Override
    public float getGunRange() { return FLAME_RANGE; }

    // ---------- 存档 ----------
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only colour, owner and home are saved; the burst and reload counters are not, so a
        // loaded entity starts with no reload pending.
        tag.putBoolean("BlueFlame", blueFlame);
        if (professorId != null) tag.putUUID("ProfessorId", professorId);
        if (homeVillage != null) {
            tag.putInt("HomeVillageX", homeVillage.getX());
            tag.putInt("HomeVillageY", homeVillage.getY());
            tag.putInt("HomeVillageZ", homeVillage.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Marks the colour as decided so tick() keeps the saved value.
        if (tag.contains("BlueFlame")) {
            blueFlame = tag.getBoolean("BlueFlame");
            blueFlameRolled = true;
        }
        if (tag.hasUUID("ProfessorId")) professorId = tag.getUUID("ProfessorId");
        // Only the X key is checked; the Y and Z reads return 0 if those keys are absent, as
        // CompoundTag.getInt does for missing keys.
        if (tag.contains("HomeVillageX")) {
            homeVillage = new BlockPos(tag.getInt("HomeVillageX"), tag.getInt("HomeVillageY"), tag.getInt("HomeVillageZ"));
        }
    }

    /** 行军中不存盘。 */
    @Override public boolean save(CompoundTag tag) {
        // Returning false leaves the entity out of the saved data while the marching flag in its
        // persistent data is set.
        if (getPersistentData().getBoolean("renribex_marching")) return false;
        return super.save(tag);
    }

    // ---------- GeoEntity 动画 ----------
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named anim, with a 4-tick transition between clips, driven by
        // animPredicate.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
    }

    /** 换弹优先；否则扫射（新轮次由 BURST_SEQ 变化触发重播，选定姿态播对应动画）；移动/举枪。 */
    private <E extends ProfessorPillagerFlameEngineerEntity> PlayState animPredicate(AnimationState<E> state) {
        E e = state.getAnimatable();

        // Reload wins over every other clip; the clip is set once on entering this state and then
        // left to play.
        if (e.entityData.get(DATA_RELOADING)) {
            if (!ANIM_RELOAD.equals(currentAnim)) {
                currentAnim = ANIM_RELOAD;
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_RELOAD));
            }
            return PlayState.CONTINUE;
        }

        int seq = e.entityData.get(DATA_BURST_SEQ);
        // A changed sequence means the server started a new burst; forceAnimationReset restarts
        // the clip from the beginning, even if the same pose was chosen twice in a row.
        if (seq != lastBurstSeq) {
            lastBurstSeq = seq;
            int pose = e.entityData.get(DATA_BURST_POSE);
            String shootAnim = (pose == 1) ? ANIM_SHOOT_ALT1 : ANIM_SHOOT;
            currentAnim = shootAnim;
            state.getController().forceAnimationReset();
            state.getController().setAnimation(RawAnimation.begin().thenPlay(shootAnim));
            return PlayState.CONTINUE;
        }

        // While the server's shooting window is open, the current shoot clip keeps playing
        // untouched.
        if (e.entityData.get(DATA_SHOOTING)) return PlayState.CONTINUE;

        // Walking needs ground contact and a horizontal speed above sqrt(0.001), about 0.032
        // blocks per tick; anything slower, or airborne, shows the idle clip.
        String next = (e.onGround() && e.getDeltaMovement().horizontalDistanceSqr() > 0.001)
                ? ANIM_WALK
                : ANIM_IDLE;
        if (!next.equals(currentAnim)) {
            currentAnim = next;
            if (ANIM_WALK.equals(next)) {
                // 移动动画循环播放
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_WALK));
            } else {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_IDLE));
            }
        }
        return PlayState.CONTINUE;
    }

    // ---------- 属性 ----------
    public static AttributeSupplier.Builder createProfessorAttributes() {
        // Starts from the vanilla Pillager attributes and overrides health, armor and attack
        // damage with the constants above.
        return Pillager.createAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ARMOR, ARMOR)
                .add(Attributes.ATTACK_DAMAGE, BULLET_DAMAGE);
    }
}
