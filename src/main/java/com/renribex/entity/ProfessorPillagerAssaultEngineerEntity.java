/*
 * Defines a heavily armoured rifle mob of the professor faction that fires rapid bursts of bullets
 * through the GunMob interface, regenerates health and reloads after a fixed number of bursts. The
 * server runs all firing, burst and reload state in fireRifle, onRoundFired and tick, and
 * publishes it through four synced data values. The client reads only those values in the GeckoLib
 * predicate to choose between reload, shooting pose, walk and idle animations. The professor link
 * and home village position are saved to NBT and drive the follow and patrol goals.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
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

public class ProfessorPillagerAssaultEngineerEntity extends Monster implements ProfessorFactionMob, AdvancedMob, GunMob, GeoEntity {
    public static final double MAX_HEALTH = 40.0;
    public static final float REGEN_PER_SECOND = 2.0F;
    public static final double ARMOR = 20.0;        // 重甲步枪手
    public static final double BULLET_DAMAGE = 5.0;

    /** 索敌/开火距离 */
    public static final float ENGINEER_RANGE = 16.0F;

    // 射击循环
    private static final int BURST_CYCLE_TICKS = 30;          // 1.5s 走完一个射击循环
    private static final int ROUNDS_PER_BURST = 22;
    /**
     * Rounds to the nearest whole tick and never drops below 1; 30 / 22 ≈ 1.36 rounds to 1, so
     * callers may try to fire every tick while shouldFireThisTick thins the rate.
     */
    private static final int FIRE_INTERVAL_TICKS = Math.max(1, Math.round(BURST_CYCLE_TICKS / (float) ROUNDS_PER_BURST)); // ≈1
    private static final int BURSTS_PER_MAGAZINE = 4;         // 4 轮射击后换弹
    private static final int RELOAD_TICKS = 40;               // 2 秒换弹
    private static final int SHOOT_ANIM_TICKS = 32;           // 单次射击动画时长（约 1.6s）

    // 每轮射击动作权重（共 100）
    private static final int POSE_WEIGHT_MAIN = 60;
    private static final int POSE_WEIGHT_ALT1 = 20;
    private static final int POSE_WEIGHT_ALT2 = 20;

    private static final float SPREAD_DEG = 10.0F;

    // 动画名（geo.json 中的动画键名）
    private static final String ANIM_WALK = "移动";
    private static final String ANIM_IDLE = "举枪";
    private static final String ANIM_SHOOT = "攻击";
    private static final String ANIM_SHOOT_ALT1 = "攻击2";
    private static final String ANIM_SHOOT_ALT2 = "攻击3";
    private static final String ANIM_RELOAD = "换弹";

    /**
     * True from the first round of a burst until shootAnimTicks counts down to zero; while it is
     * set the client keeps the shooting animation instead of switching to walk or idle.
     */
    private static final EntityDataAccessor<Boolean> DATA_SHOOTING =
            SynchedEntityData.defineId(ProfessorPillagerAssaultEngineerEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Mirrors the server-only reloading field so the client can show the reload animation for the
     * whole RELOAD_TICKS window.
     */
    private static final EntityDataAccessor<Boolean> DATA_RELOADING =
            SynchedEntityData.defineId(ProfessorPillagerAssaultEngineerEntity.class, EntityDataSerializers.BOOLEAN);

    /** 单调递增计数，客户端发现变化即播放本轮的射击动画 */
    private static final EntityDataAccessor<Integer> DATA_BURST_SEQ =
            SynchedEntityData.defineId(ProfessorPillagerAssaultEngineerEntity.class, EntityDataSerializers.INT);

    /** 本轮的射击动作槽位 0=攻击 1=攻击2 2=攻击3（按 60/20/20 抽签） */
    private static final EntityDataAccessor<Integer> DATA_BURST_POSE =
            SynchedEntityData.defineId(ProfessorPillagerAssaultEngineerEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    private java.util.UUID professorId = null;
    private BlockPos homeVillage = null;

    /**
     * Counts down once per server tick from SHOOT_ANIM_TICKS; reaching zero clears DATA_SHOOTING.
     */
    private int shootAnimTicks = 0;
    private int roundsInBurst = 0;
    private int burstsFired = 0;
    private boolean reloading = false;
    private int reloadTimer = 0;
    /**
     * Fractional fire-rate carry used by shouldFireThisTick; it is cleared when a reload finishes
     * so each magazine starts from the same phase.
     */
    private int burstAccumulator = 0;

    /** 当前正在播放的动画缓存，避免每 tick 重设触发过渡 */
    private String currentAnim = "";

    /** 客户端：记录上一次看到的射击序号，用于检测变化 */
    private int lastBurstSeq = 0;

    /**
     * Marked persistent so it does not despawn, and the main hand is emptied because the rifle is
     * not an item.
     */
    public ProfessorPillagerAssaultEngineerEntity(EntityType<? extends ProfessorPillagerAssaultEngineerEntity> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SHOOTING, false);
        builder.define(DATA_RELOADING, false);
        builder.define(DATA_BURST_SEQ, 0);
        builder.define(DATA_BURST_POSE, 0);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Players, faction mobs and the smiling professor are ignored as targets; the call returns
        // without changing the current target rather than clearing it.
        if (target instanceof Player || target instanceof ProfessorFactionMob || target instanceof SmilingProfessorEntity) return;
        super.setTarget(target);
    }

    @Override
    public boolean isPreventingPlayerRest(net.minecraft.world.entity.player.Player player) {
        return false;
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        if (entity instanceof ProfessorFactionMob || entity instanceof SmilingProfessorEntity || entity instanceof Player) return true;
        return super.isAlliedTo(entity);
    }

    @Override
    public java.util.UUID getProfessorId() { return this.professorId; }

    @Override
    public void setProfessorId(java.util.UUID id) { this.professorId = id; }

    @Override
    public BlockPos getHomeVillage() { return this.homeVillage; }

    @Override
    public void setHomeVillage(BlockPos pos) { this.homeVillage = pos == null ? null : pos.immutable(); }

    @Override
    protected void registerGoals() {
        // Goals registered by superclasses are cleared first, so only the goals below are active,
        // with lower numbers taking priority.
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);

        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new ProfessorMountGoal(this));
        this.goalSelector.addGoal(2, new CoverAttackGoal(this));
        this.goalSelector.addGoal(3, new AdvancedPillagerSupportGoal(this));
        this.goalSelector.addGoal(8, ProfessorFactionGoals.follow(this, this::getProfessorId, this::getHomeVillage, 1.0, 6.0F, 24.0F));
        this.goalSelector.addGoal(9, ProfessorFactionGoals.squadPatrol(this, this::getHomeVillage, 1.0, 64.0));
        this.goalSelector.addGoal(10, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(11, new LookAtPlayerGoal(this, Player.class, 8.0F));

        this.targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
        this.targetSelector.addGoal(4, ProfessorFactionGoals.clearHostiles(this, 16.0));
    }

    @Override
    public void tick() {
        super.tick();
        // Regeneration, animation timing and reload timing run only on the server; the client
        // learns the results through synced data.
        if (this.level().isClientSide) return;

        if (this.getHealth() < this.getMaxHealth()) {
            // Spreads REGEN_PER_SECOND over 20 ticks, healing 0.1 per tick while below full
            // health.
            this.heal(REGEN_PER_SECOND / 20.0F);
        }

        if (shootAnimTicks > 0) {
            shootAnimTicks--;
            if (shootAnimTicks == 0) this.entityData.set(DATA_SHOOTING, false);
        }

        if (reloading) {
            reloadTimer--;
            // When the reload finishes, every burst counter and the fire accumulator reset, so the
            // next shot opens a fresh burst and a fresh magazine.
            if (reloadTimer <= 0) {
                reloading = false;
                roundsInBurst = 0;
                burstsFired = 0;
                burstAccumulator = 0;
                this.entityData.set(DATA_RELOADING, false);
            }
        }
    }

    /**
     * Adds 22 per call and fires whenever the total reaches 30, which gives 22 shots in every 30
     * calls. Trace from 0: 22 (no), 44→14 (fire), 36→6 (fire), 28 (no), 50→20 (fire).
     */
    private boolean shouldFireThisTick() {
        burstAccumulator += ROUNDS_PER_BURST;
        if (burstAccumulator >= BURST_CYCLE_TICKS) {
            burstAccumulator -= BURST_CYCLE_TICKS;
            return true;
        }
        return false;
    }

    public void fireRifle(LivingEntity target) {
        // Does nothing on the client or while reloading; otherwise the accumulator decides whether
        // this call actually shoots.
        if (!(this.level() instanceof ServerLevel serverLevel) || reloading) return;
        if (!shouldFireThisTick()) return;

        // The muzzle sits at 60% of this mob's height, and the aim point is the middle of the
        // target's bounding box.
        Vec3 from = new Vec3(this.getX(), this.getY() + this.getBbHeight() * 0.6, this.getZ());
        Vec3 aim = new Vec3(
                target.getX() - from.x,
                target.getY() + target.getBbHeight() * 0.5 - from.y,
                target.getZ() - from.z);
        Vec3 dir = aim.normalize();

        // Skips spread when the aim vector is zero, which happens when muzzle and aim point
        // coincide. Otherwise the direction is turned into yaw and pitch, each gets a uniform
        // offset within ±SPREAD_DEG, and a unit vector is rebuilt. Here positive pitch means
        // upward because dir.y equals sin(pitch).
        if (dir.lengthSqr() > 1.0e-6) {
            double hDist = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
            float aimYaw = (float) (Mth.atan2(-dir.x, dir.z) * Mth.RAD_TO_DEG);
            // The horizontal length is floored at 1.0e-6 so a shot aimed straight up or down does
            // not divide by zero.
            float aimPitch = (float) (Mth.atan2(dir.y, Math.max(hDist, 1.0e-6)) * Mth.RAD_TO_DEG);
            float yaw = (aimYaw + (this.random.nextFloat() * 2.0F - 1.0F) * SPREAD_DEG) * Mth.DEG_TO_RAD;
            float pitch = (aimPitch + (this.random.nextFloat() * 2.0F - 1.0F) * SPREAD_DEG) * Mth.DEG_TO_RAD;
            dir = new Vec3(
                    -Mth.sin(yaw) * Mth.cos(pitch),
                    Mth.sin(pitch),
                    Mth.cos(yaw) * Mth.cos(pitch));
        }

        // If the bullet type fails to create an entity, no bullet spawns, but the sound still
        // plays and the round is still counted.
        OrcBulletEntity bullet = ModEntities.ORC_BULLET.get().create(serverLevel);
        if (bullet != null) {
            bullet.shoot(this, from, dir, BULLET_DAMAGE);
            serverLevel.addFreshEntity(bullet);
        }
        this.playSound(ModSounds.RIFLE_SHOT.get(), 0.7F, 1.25F + this.getRandom().nextFloat() * 0.15F);

        // 第 1 发（本轮开火）：抽本轮的全身姿态槽位，并递增序号通知客户端
        // 第 2~22 发不动序号，动作不变
        if (roundsInBurst == 0) {
            // The first round of each burst picks a pose and bumps the sequence number; clients
            // start the shooting animation when they see the number change.
            this.entityData.set(DATA_BURST_POSE, rollPose());
            this.entityData.set(DATA_BURST_SEQ, this.entityData.get(DATA_BURST_SEQ) + 1);
            shootAnimTicks = SHOOT_ANIM_TICKS;
            this.entityData.set(DATA_SHOOTING, true);
        } else if (shootAnimTicks <= 0) {
            // 射击动画计时已归零但仍在连射：重新点亮（不换动作，避免反复重播首帧）
            shootAnimTicks = SHOOT_ANIM_TICKS;
            // A burst of 22 rounds takes about 30 calls, but the animation timer may run out
            // before the burst ends if firing pauses. The shooting flag is lit again without
            // changing the sequence, so the client keeps the current pose rather than restarting
            // it.
            this.entityData.set(DATA_SHOOTING, true);
        }
        onRoundFired();
    }

    /** 0=攻击 1=攻击2 2=攻击3，按 60/20/20 选取 */
    private int rollPose() {
        // Maps a roll in [0, 100) onto weight bands: 0–59 gives 0, 60–79 gives 1 and 80–99 gives
        // 2. For example, a roll of 72 leaves 12 after the main weight and −8 after ALT1, so it
        // returns 1.
        int total = POSE_WEIGHT_MAIN + POSE_WEIGHT_ALT1 + POSE_WEIGHT_ALT2;
        if (total <= 0) return 0;
        int roll = this.random.nextInt(total);
        roll -= POSE_WEIGHT_MAIN;
        if (roll < 0) return 0;
        roll -= POSE_WEIGHT_ALT1;
        if (roll < 0) return 1;
        return 2;
    }

    private void onRoundFired() {
        roundsInBurst++;
        // Every 22 rounds closes a burst, and every 4 bursts (88 rounds) starts a 40-tick reload
        // that tick() counts down.
        if (roundsInBurst >= ROUNDS_PER_BURST) {
            roundsInBurst = 0;
            burstsFired++;
            if (burstsFired >= BURSTS_PER_MAGAZINE) {
                burstsFired = 0;
                reloading = true;
                reloadTimer = RELOAD_TICKS;
                this.entityData.set(DATA_RELOADING, true);
            }
        }
    }

    public int getFireIntervalTicks() { return FIRE_INTERVAL_TICKS; }
    public boolean isReloading() { return reloading; }

    // ===== GunMob =====
    @Override public void fireGunAt(LivingEntity target) { this.fireRifle(target); }
    @Override public boolean isGunReloading() { return this.isReloading(); }
    @Override public int getGunIntervalTicks() { return this.getFireIntervalTicks(); }
    @Override public float getGunRange() { return ENGINEER_RANGE; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Each field is written only when set; the home village is stored as three separate int
        // keys.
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
        if (tag.hasUUID("ProfessorId")) professorId = tag.getUUID("ProfessorId");
        if (tag.contains("HomeVillageX")) {
            // Only the X key is checked; a missing Y or Z reads back as 0 under CompoundTag's
            // default for absent ints.
            homeVillage = new BlockPos(tag.getInt("HomeVillageX"), tag.getInt("HomeVillageY"), tag.getInt("HomeVillageZ"));
        }
    }

    @Override
    public boolean save(CompoundTag tag) {
        // While the persistent marching flag is set, save returns false, so the mob is left out of
        // saved data.
        if (this.getPersistentData().getBoolean("renribex_marching")) return false;
        return super.save(tag);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.geoCache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a 4-tick transition; animPredicate decides every clip it plays.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
    }

    private <E extends ProfessorPillagerAssaultEngineerEntity> PlayState animPredicate(software.bernie.geckolib.animation.AnimationState<E> state) {
        E e = state.getAnimatable();
        // Reload takes priority over everything else, and the clip is set only when it is not
        // already current, so it does not restart every frame.
        if (e.entityData.get(DATA_RELOADING)) {
            if (!ANIM_RELOAD.equals(currentAnim)) {
                currentAnim = ANIM_RELOAD;
                state.getController().setAnimation(net.minecraft.Util.make(RawAnimation.begin(), b -> b.thenPlay(ANIM_RELOAD)));
            }
            return PlayState.CONTINUE;
        }

        // 客户端检测到服务器射击序号变化 → 播放该轮绑定的动作槽位
        int seq = e.entityData.get(DATA_BURST_SEQ);
        // lastBurstSeq starts at 0, matching the synced default, so a freshly spawned mob does not
        // play a shot animation. Any later change means the server opened a new burst.
        if (seq != lastBurstSeq) {
            lastBurstSeq = seq;
            int pose = e.entityData.get(DATA_BURST_POSE);
            // Any pose value other than 1 or 2 falls back to the main shooting clip.
            String shootAnim = pose == 2 ? ANIM_SHOOT_ALT2 : (pose == 1 ? ANIM_SHOOT_ALT1 : ANIM_SHOOT);
            currentAnim = shootAnim;
            // 强制从头播放本轮首发动画，避免被上一轮/上一槽位的播放进度遮挡
            state.getController().forceAnimationReset();
            state.getController().setAnimation(net.minecraft.Util.make(RawAnimation.begin(),
                    b -> b.thenPlay(shootAnim)));
            return PlayState.CONTINUE;
        }

        // Keeps whatever shot clip is current until the server clears the shooting flag.
        if (e.entityData.get(DATA_SHOOTING)) {
            return PlayState.CONTINUE;
        }

        // Counts as walking only on the ground with horizontal speed squared above 0.001, about
        // 0.032 blocks per tick. Leaving the reload or shooting state always triggers a switch,
        // because currentAnim then holds a different name.
        boolean moving = e.onGround() && e.getDeltaMovement().horizontalDistanceSqr() > 0.001D;
        String next = moving ? ANIM_WALK : ANIM_IDLE;
        // The animation is changed only when the choice differs. Walk and idle both loop.
        if (!next.equals(currentAnim)) {
            currentAnim = next;
            if (ANIM_WALK.equals(next)) {
                state.getController().setAnimation(net.minecraft.Util.make(RawAnimation.begin(), b -> b.thenLoop(ANIM_WALK)));
            } else {
                state.getController().setAnimation(net.minecraft.Util.make(RawAnimation.begin(), b -> b.thenLoop(ANIM_IDLE)));
            }
        }
        return PlayState.CONTINUE;
    }

    public static AttributeSupplier.Builder createProfessorAttributes() {
        // Starts from the pillager attribute set and overrides health, armor and attack damage;
        // attack damage is set equal to the bullet damage.
        return Pillager.createAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ARMOR, ARMOR)
                .add(Attributes.ATTACK_DAMAGE, BULLET_DAMAGE);
    }
}
