/*
 * A faction rifleman built on the hostile mob base class: it refuses to target players or faction
 * mobs, treats them as allies, and fires jittered bullets through its GunMob methods. The server
 * tick drives regeneration, the shot-animation countdown and the reload timer, while fireRifle
 * counts rounds and starts a reload after every sixth shot. Four synced values (shooting,
 * reloading, a shot counter and a pose) carry that state to the client, where the GeckoLib
 * predicate picks a reload clip, a one-shot fire clip, or a walk or idle loop. The owning
 * professor id and home village persist in NBT, and nothing is saved while the marching flag is
 * set.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 教授步枪兵。
 *
 * 战斗风格：
 *   - 步枪子弹机制（`OrcBulletEntity`，伤害 16），
 *     单发、6 发一个弹匣；空了停下来播换弹动画。
 *   - 跟随所属教授，否则围绕村庄巡逻、游荡。
 */
public class ProfessorPillagerRiflemanEntity extends Monster
        implements ProfessorFactionMob, AdvancedMob, GunMob, GeoEntity {

    /**
     * Used by createProfessorAttributes as the base MAX_HEALTH attribute.
     */
    public static final double MAX_HEALTH = 40.0;
    public static final float REGEN_PER_SECOND = 2f;

    // 子弹参数：16 点伤害，6 发一个弹匣。
    // 射程 24 格；开火间隔 30 tick；6 发换弹。
    public static final double BULLET_DAMAGE = 16.0;
    /**
     * Exposed only through getGunRange; fireRifle itself does no distance check, so the caller
     * decides when the target is in range.
     */
    public static final float RIFLE_RANGE = 24.0f;
    /**
     * At 20 ticks per second this is one shot per 1.5 s; the pacing happens in whatever calls
     * fireGunAt, this class only reports the value.
     */
    private static final int FIRE_INTERVAL_TICKS = 30;
    private static final int ROUNDS_PER_MAGAZINE = 6;
    private static final int RELOAD_TICKS = 40;
    /**
     * Longer than the 30-tick fire interval, so under sustained fire the next shot lands before
     * DATA_SHOOTING clears and the flag stays true throughout.
     */
    private static final int SHOOT_ANIM_TICKS = 32;
    // 三套射击姿势按权重随机（60% / 20% / 20%）。
    private static final int POSE_WEIGHT_MAIN = 60;
    /**
     * The three weights sum to 100, so rollPose draws from 0 to 99.
     */
    private static final int POSE_WEIGHT_ALT1 = 20;
    private static final int POSE_WEIGHT_ALT2 = 20;
    /**
     * Yaw and pitch each get an independent uniform offset in [-2, 2) degrees.
     */
    private static final float SPREAD_DEG = 2.0f;

    // ==================== 动画名 ====================
    private static final String ANIM_WALK       = "移动";
    /**
     * These names are passed as-is to RawAnimation; walk and idle are looped, while the three shot
     * clips and the reload clip play once.
     */
    private static final String ANIM_IDLE       = "举枪";
    private static final String ANIM_SHOOT      = "攻击";
    private static final String ANIM_SHOOT_ALT  = "攻击2";
    private static final String ANIM_SHOOT_ALT2 = "攻击3";
    private static final String ANIM_RELOAD     = "换弹";

    /**
     * Set true on every shot and cleared by tick when shootAnimTicks reaches zero; it keeps walk
     * and idle from replacing a shot clip.
     */
    private static final EntityDataAccessor<Boolean> DATA_SHOOTING =
            SynchedEntityData.defineId(ProfessorPillagerRiflemanEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_RELOADING =
            SynchedEntityData.defineId(ProfessorPillagerRiflemanEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Incremented on every shot so the client can spot a new shot even while DATA_SHOOTING is
     * already true.
     */
    private static final EntityDataAccessor<Integer> DATA_SHOT_SEQ =
            SynchedEntityData.defineId(ProfessorPillagerRiflemanEntity.class, EntityDataSerializers.INT);
    /**
     * Holds 0, 1 or 2 from rollPose, written before the counter changes.
     */
    private static final EntityDataAccessor<Integer> DATA_SHOT_POSE =
            SynchedEntityData.defineId(ProfessorPillagerRiflemanEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Null means no owning professor; it is written to NBT only when set.
     */
    private java.util.UUID professorId = null;
    private net.minecraft.core.BlockPos homeVillage = null;

    private int shootAnimTicks = 0;
    /**
     * Shots fired from the current magazine; it returns to 0 on the sixth shot and again when the
     * reload ends.
     */
    private int roundsFired = 0;
    /**
     * While true, fireRifle returns at once, so no shot or round is counted.
     */
    private boolean reloading = false;
    private int reloadTimer = 0;

    /**
     * Client-side name of the clip last given to the controller, so setAnimation runs only on a
     * change; it starts empty, so the first predicate call always sets a clip.
     */
    private String currentAnim = "";
    private int lastShotSeq = 0;

    /**
     * setPersistenceRequired keeps the entity from despawning naturally.
     */
    public ProfessorPillagerRiflemanEntity(EntityType<? extends ProfessorPillagerRiflemanEntity> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        // 主手留空，伤害完全由 fireRifle() 的子弹负责。
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor read or written later must get a default here, or entityData access
        // fails.
        super.defineSynchedData(builder);
        builder.define(DATA_SHOOTING, false);
        builder.define(DATA_RELOADING, false);
        builder.define(DATA_SHOT_SEQ, 0);
        builder.define(DATA_SHOT_POSE, 0);
    }

    // 永不把以下类型设为攻击目标（对这些目标的调用直接忽略）：
    //   - 玩家；
    //   - {@link ProfessorFactionMob} 实例；
    //   - {@link com.renribex.entity.SmilingProfessorEntity}。
    // 其他实体仍走父类的普通逻辑。
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // A null target is not an instance of any listed type, so it falls through to super and
        // clears the target.
        if (target instanceof net.minecraft.world.entity.player.Player) return;
        if (target instanceof ProfessorFactionMob) return;
        if (target instanceof com.renribex.entity.SmilingProfessorEntity) return;
        super.setTarget(target);
    }

    /**
     * 不阻止玩家睡觉。
     */
    @Override
    public boolean isPreventingPlayerRest(net.minecraft.world.entity.player.Player player) {
        return false;
    }

    // 阵营：与教授族系、微笑教授以及玩家视为友好。
    @Override
    public boolean isAlliedTo(net.minecraft.world.entity.Entity other) {
        // Mirrors the exclusion list in setTarget; for any other entity the parent's allegiance
        // logic decides.
        if (other instanceof ProfessorFactionMob) return true;
        if (other instanceof com.renribex.entity.SmilingProfessorEntity) return true;
        if (other instanceof net.minecraft.world.entity.player.Player) return true;
        return super.isAlliedTo(other);
    }

    @Override public java.util.UUID getProfessorId() { return professorId; }
    @Override public void setProfessorId(java.util.UUID id) { this.professorId = id; }
    @Override public net.minecraft.core.BlockPos getHomeVillage() { return homeVillage; }
    @Override public void setHomeVillage(net.minecraft.core.BlockPos pos) {
        // Stores an immutable copy, so a mutable position the caller changes later cannot move the
        // home village.
        this.homeVillage = pos == null ? null : pos.immutable();
    }

    @Override
    protected void registerGoals() {
        // Clears any goals registered by parent classes before the custom set is added; lower
        // priority numbers run first.
        this.goalSelector.removeAllGoals(g -> true);
        this.targetSelector.removeAllGoals(g -> true);

        this.goalSelector.addGoal(0, new FloatGoal(this));
        // 骑乘 + 掩体 + 队伍协助支援。
        this.goalSelector.addGoal(1, new ProfessorMountGoal(this));
        this.goalSelector.addGoal(2, new CoverAttackGoal(this));
        this.goalSelector.addGoal(3, new AdvancedPillagerSupportGoal(this));
        this.goalSelector.addGoal(8, ProfessorFactionGoals.follow(this,
                this::getProfessorId, this::getHomeVillage,
                1.0, 6f, 24f));
        this.goalSelector.addGoal(9, ProfessorFactionGoals.squadPatrol(this,
                this::getHomeVillage, 1.0, 64.0));
        this.goalSelector.addGoal(10, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(11, new LookAtPlayerGoal(this, net.minecraft.world.entity.player.Player.class, 8f));

        // Targets picked by either goal still pass through the overridden setTarget, so players
        // and faction mobs are filtered out.
        this.targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
        this.targetSelector.addGoal(4, ProfessorFactionGoals.clearHostiles(this, 24.0));
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below is server-only; the client animates purely from the synced data.
        if (level().isClientSide) return;
        // 非侵入式回血。
        if (this.getHealth() < this.getMaxHealth()) {
            // 0.1 health per tick over 20 ticks gives 2 health per second.
            this.heal(2f * 0.05f); // ≈ 每秒 2 点
        }
        if (shootAnimTicks > 0) {
            shootAnimTicks--;
            // Clears the flag exactly when the countdown expires, letting animPredicate fall back
            // to walk or idle.
            if (shootAnimTicks == 0) this.entityData.set(DATA_SHOOTING, false);
        }
        if (reloading) {
            reloadTimer--;
            // reloadTimer starts at 40 and drops once per tick, so the reload lasts 40 ticks (2 s)
            // before firing is possible again.
            if (reloadTimer <= 0) {
                reloading = false;
                roundsFired = 0;
                this.entityData.set(DATA_RELOADING, false);
            }
        }
    }

    /** 实际开火方法，由 {@link GunMob#fireGunAt} 分发。 */
    public void fireRifle(LivingEntity target) {
        // A ServerLevel is needed to create and add the bullet; on the client the call does
        // nothing.
        if (!(this.level() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        if (reloading) return;
        // Muzzle height is 60% of this mob's bounding box; the aim point is the middle of the
        // target's box.
        net.minecraft.world.phys.Vec3 origin = new net.minecraft.world.phys.Vec3(
                this.getX(), this.getY() + this.getBbHeight() * 0.6, this.getZ());
        net.minecraft.world.phys.Vec3 toTarget = new net.minecraft.world.phys.Vec3(
                target.getX() - origin.x,
                target.getY() + target.getBbHeight() * 0.5 - origin.y,
                target.getZ() - origin.z);
        net.minecraft.world.phys.Vec3 shootDir = toTarget.normalize();
        // Skips the angle math when the direction is degenerate, for example when origin and aim
        // point coincide.
        if (shootDir.lengthSqr() > 1.0e-6) {
            double horizLen = Math.sqrt(shootDir.x * shootDir.x + shootDir.z * shootDir.z);
            // Minecraft-style yaw: a direction of (-1, 0, 0) gives atan2(1, 0) = 90°, and the
            // rebuild below yields -sin(90°) = -1 for x.
            float yaw = (float)(net.minecraft.util.Mth.atan2(-shootDir.x, shootDir.z) * (180f / (float) Math.PI));
            // Pitch is positive upward here, since the rebuilt y is sin(p); the max() keeps the
            // denominator above zero for near-vertical shots.
            float pitch = (float)(net.minecraft.util.Mth.atan2(shootDir.y, Math.max(horizLen, 1.0e-6)) * (180f / (float) Math.PI));
            float yawJitter = (this.random.nextFloat() * 2f - 1f) * SPREAD_DEG;
            float pitchJitter = (this.random.nextFloat() * 2f - 1f) * SPREAD_DEG;
            float r = (yaw + yawJitter) * (float)(Math.PI / 180);
            float p = (pitch + pitchJitter) * (float)(Math.PI / 180);
            // Rebuilds a unit vector from the jittered angles, since sin² + cos² keeps its length
            // at 1.
            shootDir = new net.minecraft.world.phys.Vec3(
                    -net.minecraft.util.Mth.sin(r) * net.minecraft.util.Mth.cos(p),
                    net.minecraft.util.Mth.sin(p),
                    net.minecraft.util.Mth.cos(r) * net.minecraft.util.Mth.cos(p));
        }
        // create can return null; the sound, the animation and the round count below still happen
        // in that case.
        OrcBulletEntity b = ModEntities.ORC_BULLET.get().create(sl);
        if (b != null) {
            b.shoot(this, origin, shootDir, BULLET_DAMAGE);
            sl.addFreshEntity(b);
        }
        // The sound pitch varies between 0.95 and 1.05 on each shot.
        this.playSound(ModSounds.RIFLE_SHOT.get(), 1.0f, 0.95f + this.getRandom().nextFloat() * 0.1f);
        // 按权重为本发随机一个射击姿势，客户端据此选择射击动画。
        int pose = rollPose();
        this.entityData.set(DATA_SHOT_POSE, pose);
        shootAnimTicks = SHOOT_ANIM_TICKS;
        this.entityData.set(DATA_SHOOTING, true);
        // Bumping the counter is what tells the client a new shot clip is due, even if the pose
        // matches the last one.
        this.entityData.set(DATA_SHOT_SEQ, this.entityData.get(DATA_SHOT_SEQ) + 1);
        onRoundFired();
    }

    private void onRoundFired() {
        // Trace: on the sixth shot roundsFired goes from 5 to 6, resets to 0, and a 40-tick reload
        // begins, also flagged to the client.
        roundsFired++;
        if (roundsFired >= ROUNDS_PER_MAGAZINE) {
            roundsFired = 0;
            reloading = true;
            reloadTimer = RELOAD_TICKS;
            this.entityData.set(DATA_RELOADING, true);
        }
    }

    /** 按 MAIN / ALT1 / ALT2 权重抽取射击姿势。 */
    private int rollPose() {
        // With weights 60/20/20: r of 0–59 gives 0, 60–79 gives 1, 80–99 gives 2.
        int r = random.nextInt(POSE_WEIGHT_MAIN + POSE_WEIGHT_ALT1 + POSE_WEIGHT_ALT2);
        // 返回 0=MAIN、1=ALT1、2=ALT2。
        if (r < POSE_WEIGHT_MAIN) return 0;
        if (r < POSE_WEIGHT_MAIN + POSE_WEIGHT_ALT1) return 1;
        return 2;
    }

    /** 开火间隔（ticks）。 */
    public int getFireIntervalTicks() { return FIRE_INTERVAL_TICKS; }

    /** 是否正在换弹。 */
    public boolean isReloading() { return reloading; }

    // ==================== GunMob 接口实现 ====================

    @Override public void fireGunAt(LivingEntity target) { fireRifle(target); }
    /**
     * These GunMob methods let shared goal code drive the rifle without knowing this class.
     */
    @Override public boolean isGunReloading() { return isReloading(); }
    @Override public int getGunIntervalTicks() { return getFireIntervalTicks(); }
    @Override public float getGunRange() { return RIFLE_RANGE; }

    // ==================== 持久化 ====================

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Absent fields are simply not written, and on load they leave the fields at their null
        // defaults.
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
        // Only X is checked; a missing Y or Z would read as 0.
        if (tag.contains("HomeVillageX")) {
            homeVillage = new net.minecraft.core.BlockPos(
                    tag.getInt("HomeVillageX"),
                    tag.getInt("HomeVillageY"),
                    tag.getInt("HomeVillageZ"));
        }
    }

    /**
     * 行军中的成员不写入存档。
     */
    @Override
    public boolean save(CompoundTag tag) {
        // When the persistent flag is set, the tag is left unwritten and false is returned, so the
        // entity is not stored.
        if (this.getPersistentData().getBoolean("renribex_marching")) return false;
        return super.save(tag);
    }

    // ==================== GeckoLib ====================

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "anim" with a 4-tick transition between clips.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
    }

    /**
     * Checks run in priority order: reload, then a new shot, then holding while shooting, then
     * walk or idle.
     */
    private <E extends ProfessorPillagerRiflemanEntity> PlayState animPredicate(AnimationState<E> state) {
        ProfessorPillagerRiflemanEntity animatable = state.getAnimatable();
        if (animatable.entityData.get(DATA_RELOADING)) {
            // Keeping lastShotSeq in step during a reload stops the shot that triggered it from
            // replaying its clip after the reload ends.
            lastShotSeq = animatable.entityData.get(DATA_SHOT_SEQ);
            if (!ANIM_RELOAD.equals(currentAnim)) {
                currentAnim = ANIM_RELOAD;
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_RELOAD));
            }
            return PlayState.CONTINUE;
        }
        int seq = animatable.entityData.get(DATA_SHOT_SEQ);
        // lastShotSeq is per instance on the client, so every change to the counter seen outside
        // a reload triggers exactly one shot clip.
        if (seq != lastShotSeq) {
            lastShotSeq = seq;
            int pose = animatable.entityData.get(DATA_SHOT_POSE);
            String shotAnim = (pose == 2) ? ANIM_SHOOT_ALT2
                            : (pose == 1) ? ANIM_SHOOT_ALT
                            :               ANIM_SHOOT;
            currentAnim = shotAnim;
            // Forces the clip to restart even when the same pose is rolled twice in a row.
            state.getController().forceAnimationReset();
            state.getController().setAnimation(RawAnimation.begin().thenPlay(shotAnim));
            return PlayState.CONTINUE;
        }
        // Holds the current shot clip; because currentAnim still names it, walk or idle is always
        // re-set once the flag clears.
        if (animatable.entityData.get(DATA_SHOOTING)) return PlayState.CONTINUE;

        net.minecraft.world.phys.Vec3 vel = animatable.getDeltaMovement();
        // The squared-speed threshold of 1e-3 is about 0.032 blocks per tick; any airborne
        // movement counts as idle.
        boolean walking = animatable.onGround() && vel.horizontalDistanceSqr() > 1.0e-3;
        String next = walking ? ANIM_WALK : ANIM_IDLE;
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

    /**
     * Starts from the vanilla Pillager attributes and overrides health with 40 and attack damage
     * with 16.
     */
    public static AttributeSupplier.Builder createProfessorAttributes() {
        return net.minecraft.world.entity.monster.Pillager.createAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, BULLET_DAMAGE);
    }
}
