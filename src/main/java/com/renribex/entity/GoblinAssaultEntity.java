/*
 * Drives a gun-wielding goblin mob that chases its target until it is within 16 blocks, then
 * stops, turns toward the target and fires bursts of bullet entities. The server-side tick runs a
 * state machine over burst, cooldown and reload counters. It mirrors the firing and reloading
 * phases into two synced booleans. GeckoLib animation predicates read those booleans to choose
 * between walk, hold, fire and reload clips.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.util.OrcAim;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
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
 * 哥布林突击兵：持枪远程单位。
 *
 * 追击目标直到进入 ATTACK_RANGE 格内，然后停步转向目标，对准后打出一轮 BURST_COUNT 发的连射，
 * 每发间隔 BURST_GAP tick；每打完 BURSTS_PER_RELOAD 轮需要换弹 RELOAD_TICKS tick。
 */
public class GoblinAssaultEntity extends OrcBaseEntity implements GoblinMob, WastelandOrc, GeoEntity {

    // ───────────────────────────────────────────────────────────────────────────
    // 数值常量
    // ───────────────────────────────────────────────────────────────────────────
    private static final double BASE_MAX_HEALTH      = 16.0;
    /**
     * The base values below are registered as attributes in createAttributes.
     */
    private static final double BASE_ARMOR           = 2.0;
    private static final double MOVEMENT_SPEED       = 0.35;
    private static final double ATTACK_DAMAGE        = 4.0;
    private static final double FOLLOW_RANGE         = 32.0;

    /**
     * Compared as a squared distance in tick, so the threshold is 16 * 16 = 256.
     */
    private static final double ATTACK_RANGE     = 16.0;  // 开火触发距离（格）
    /**
     * A burst fires one bullet every BURST_GAP ticks, so 15 shots take 30 ticks.
     */
    private static final int    BURST_COUNT      = 15;
    /**
     * The first shot comes two ticks after a burst starts, because burstTick is reset to 0 and
     * must count up to this value.
     */
    private static final int    BURST_GAP        = 2;
    private static final double BULLET_DAMAGE    = 6.0;

    /**
     * Set when a burst starts, but it only counts down on in-range, non-reloading ticks after the
     * burst has ended, because the burst branch of tick returns early.
     */
    private static final int   FIRE_INTERVAL        = 20;  // 两轮射击之间的冷却（tick）

    // 每打 2 轮（30 发）换一次弹
    private static final int BURSTS_PER_RELOAD = 2;
    /**
     * This counts down at the top of every server tick, whether or not there is a target.
     */
    private static final int RELOAD_TICKS      = 50;     // 换弹播放时长 2.5s
    /**
     * This is the largest change in yaw, in degrees, that Mth.approachDegrees allows per tick
     * while facing the target.
     */
    private static final float TURN_SPEED = 10.0f;
    /**
     * A burst starts only when the wrapped yaw error is at most this many degrees.
     */
    private static final float ALIGN_DEG  = 15.0f;

    /** 基础散布 9°，再加上全局散布加成。 */
    private static float spread() { return 9.0f + OrcAim.spreadBonus(); }

    // ── GeckoLib 动画缓存 ───────────────────────────────────────────────────
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * This is set on the server and read by the client-side animation predicates, which is why it
     * is synced data rather than a plain field.
     */
    private static final EntityDataAccessor<Boolean> DATA_FIRING    =
            SynchedEntityData.defineId(GoblinAssaultEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_RELOADING =
            SynchedEntityData.defineId(GoblinAssaultEntity.class, EntityDataSerializers.BOOLEAN);

    // ── 开火/换弹状态机 ────────────────────────────────────────────────────────
    private int burstShots = 0;          // 本轮剩余发数
    /**
     * This counts ticks from 0 up to BURST_GAP, and is reset to 0 after each shot.
     */
    private int burstTick  = 0;          // 本轮内计时器
    private int fireCooldown = 0;        // 两轮之间的等待

    /**
     * When this reaches BURSTS_PER_RELOAD it is reset to 0 and a reload begins, which gives 2 × 15
     * = 30 shots per reload.
     */
    private int    burstsSinceReload = 0;    // 上次换弹后已打完的轮数
    private int    reloadTimer       = 0;    // >0 = 换弹中，期间不开火

    // ── 动画状态与动画名 ──────────────────────────────────────────────────────
    private String currentAnim   = "";
    /**
     * These are touched only by the animation predicates, so they track the animation side rather
     * than the server AI.
     */
    private boolean reloadStarted = false;

    /**
     * These strings must match the animation names in the entity's GeckoLib animation file,
     * because the controllers look clips up by name.
     */
    private static final String ANIM_WALK   = "地精走路";   // 行走
    private static final String ANIM_HOLD    = "举枪";      // 站桩待命（默认）
    private static final String ANIM_FIRE    = "开火";
    private static final String ANIM_RELOAD  = "换弹";

    // ───────────────────────────────────────────────────────────────────────────
    public GoblinAssaultEntity(EntityType<? extends OrcBaseEntity> type, Level level) {
        // Bullets are spawned directly in fireBullet, so no held item is needed for the mob to
        // shoot.
        super(type, level);
        // 构造后清空主手
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    /**
     * Both flags must be defined here with a default, or the entityData get and set calls on their
     * accessors would fail.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FIRING,    false);
        builder.define(DATA_RELOADING, false);
    }

    public boolean isFiring()    { return this.entityData.get(DATA_FIRING); }
    public boolean isReloading() { return this.entityData.get(DATA_RELOADING); }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH,        BASE_MAX_HEALTH)
                .add(Attributes.ARMOR,             BASE_ARMOR)
                .add(Attributes.MOVEMENT_SPEED,    MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE,     ATTACK_DAMAGE)
                .add(Attributes.ATTACK_SPEED,      1.0D)
                .add(Attributes.FOLLOW_RANGE,      FOLLOW_RANGE)
                // 不抗击退
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D);
    }

    public static EntityType.Builder<GoblinAssaultEntity> entityTypeBuilder() {
        return EntityType.Builder.<GoblinAssaultEntity>of(GoblinAssaultEntity::new, MobCategory.MONSTER)
                .sized(0.6f, 1.7f);
    }

    // ── AI ────────────────────────────────────────────────────────────────────

    @Override
    protected void registerGoals() {
        // Movement goals leave out melee. Approach and shooting are handled by hand in tick
        // instead.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8f));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // 受击反击
        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));

        // 主动攻击：玩家、非兽人的敌对怪物、铁傀儡
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Any Mob that implements Enemy is a target, unless it is an OrcMob, so other orcs are
        // never picked by this goal.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, true,
                t -> t instanceof Enemy && !(t instanceof OrcMob)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    /**
     * Returning false means daylight never sets this mob on fire.
     */
    @Override
    public boolean isSunBurnTick() { return false; }

    // ── 主逻辑 ────────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        // The state machine runs only on the server. Clients see its effects through the two
        // synced flags.
        if (this.level().isClientSide) return;
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        // 换弹计时
        if (reloadTimer > 0) {
            // The reloading flag clears on the tick the timer reaches 0. Shooting is blocked until
            // then by the reload check further down.
            reloadTimer--;
            if (reloadTimer <= 0) {
                this.entityData.set(DATA_RELOADING, false);
            }
        }

        // 连发中：按间隔逐发射击
        if (burstShots > 0) {
            // A burst continues even if the target moves out of range, because this branch runs
            // before any distance check.
            if (++burstTick >= BURST_GAP) {
                burstTick = 0;
                LivingEntity t = this.getTarget();
                // If the target is gone or dead, the shot is skipped, but burstShots still drops,
                // so the burst still ends after 15 steps.
                if (t != null && t.isAlive()) {
                    fireBullet(serverLevel, t);
                }
                if (--burstShots <= 0) {
                    this.entityData.set(DATA_FIRING, false);
                    burstsSinceReload++;
                    // 打满轮数后进入换弹
                    if (burstsSinceReload >= BURSTS_PER_RELOAD) {
                        burstsSinceReload = 0;
                        reloadTimer = RELOAD_TICKS;
                        this.entityData.set(DATA_RELOADING, true);
                    }
                }
            }
            return;   // 射击中不走移动逻辑
        }

        // ── 移动 + 射击 ────────────────────────────────────────────────────────
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) return;

        // 换弹中：停步，只转身朝向目标
        if (reloadTimer > 0) {
            this.getNavigation().stop();
            // atan2(-dx, dz) in degrees follows Minecraft's yaw convention. A target due +X gives
            // atan2(-1, 0) = -90°.
            float reloadYaw = (float)(Mth.atan2(-(target.getX() - this.getX()),
                    target.getZ() - this.getZ()) * (180.0D / Math.PI));
            this.setYRot(Mth.approachDegrees(this.getYRot(), reloadYaw, TURN_SPEED));
            // Body and head are snapped to the same yaw, so the model and the alignment check
            // below agree on facing.
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.getYRot();
            return;
        }

        double distSqr = this.distanceToSqr(target);
        if (distSqr > ATTACK_RANGE * ATTACK_RANGE) {
            // 太远：每 10 tick 重新寻路走向目标
            if (this.tickCount % 10 == 0) {
                // Re-pathing only every 10 ticks limits navigation work. The 1.15 multiplier makes
                // the approach a little faster than the stroll speed.
                this.getNavigation().moveTo(target, 1.15D);
            }
            return;
        }

        // 在射程内：停步并转向目标
        this.getNavigation().stop();
        float aimYaw = (float)(Mth.atan2(-(target.getX() - this.getX()),
                target.getZ() - this.getZ()) * (180.0D / Math.PI));
        this.setYRot(Mth.approachDegrees(this.getYRot(), aimYaw, TURN_SPEED));
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();

        if (fireCooldown > 0) {
            // The cooldown counts down while the mob keeps turning, so alignment and cooldown can
            // overlap.
            fireCooldown--;
            return;
        }

        // 朝向未对准目标时不开火，继续转身
        if (Math.abs(Mth.wrapDegrees(this.getYRot() - aimYaw)) > ALIGN_DEG) {
            return;
        }

        // Arming a burst here starts firing on later ticks through the burstShots branch at the
        // top of tick.
        fireCooldown = FIRE_INTERVAL;
        burstShots   = BURST_COUNT;
        burstTick    = 0;
        this.entityData.set(DATA_FIRING, true);
    }

    // ── 发射 ──────────────────────────────────────────────────────────────────

    private void fireBullet(ServerLevel level, LivingEntity target) {
        double sx = this.getX();
        // Bullets start 0.85 blocks above the mob's feet and aim at the target's vertical
        // midpoint.
        double sy = this.getY() + 0.85;   // 枪口高度
        double sz = this.getZ();
        Vec3 aim = new Vec3(
                target.getX() - sx,
                target.getY() + target.getBbHeight() * 0.5 - sy,
                target.getZ() - sz).normalize();
        // 在瞄准方向的偏航/俯仰角上加入随机散布
        double hDist = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
        float aimYaw   = (float)(Mth.atan2(-aim.x, aim.z) * (180.0D / Math.PI));
        // The 1e-6 floor keeps the horizontal leg positive, so pitch stays finite when the target
        // is almost straight above or below.
        float aimPitch = (float)(Mth.atan2(aim.y, Math.max(hDist, 1.0E-6)) * (180.0D / Math.PI));
        // Each axis gets its own uniform offset in the range -spread() to +spread() degrees, so
        // the shots form a rectangular cone around the aim line.
        float yaw   = (aimYaw   + (random.nextFloat() * 2f - 1f) * spread()) * ((float)Math.PI / 180f);
        float pitch = (aimPitch + (random.nextFloat() * 2f - 1f) * spread()) * ((float)Math.PI / 180f);
        // This rebuilds a unit vector from yaw and pitch, with positive pitch pointing upward. Yaw
        // 0 and pitch 0 give (0, 0, 1).
        Vec3 dir = new Vec3(
                -Mth.sin(yaw) * Mth.cos(pitch),
                Mth.sin(pitch),
                Mth.cos(yaw) * Mth.cos(pitch));
        // 枪口火花粒子
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                sx, sy, sz, 1, 0.06, 0.06, 0.06, 0.02);

        OrcBulletEntity bullet = ModEntities.ORC_BULLET.get().create(level);
        // If creating the bullet returns null, that shot is dropped silently, though the particle,
        // sound and swing still happen.
        if (bullet != null) {
            bullet.shoot(this, new Vec3(sx, sy, sz), dir, BULLET_DAMAGE);
            level.addFreshEntity(bullet);
        }

        // 每 4 发播放一次射击音
        if (burstShots % 4 == 0) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 0.5f, 1.5f);
        }
        this.swing(InteractionHand.MAIN_HAND);
    }

    // ── GeckoLib 动画 ────────────────────────────────────────────────────────

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The numbers 4 and 2 are transition lengths in ticks. A separate reload controller lets
        // the reload clip run while the main controller is stopped.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
        // 换弹动画使用独立控制器
        controllers.add(new AnimationController<>(this, "reload", 2, this::reloadPredicate));
    }

    private <E extends GoblinAssaultEntity> PlayState animPredicate(AnimationState<E> state) {
        E entity = state.getAnimatable();
        if (entity.entityData.get(DATA_RELOADING)) {
            // Clearing currentAnim makes the change check below fire again after the reload, so a
            // clip is set again instead of staying stopped.
            currentAnim = "";          // 换弹结束后重新设置动画
            state.getController().forceAnimationReset();
            return PlayState.STOP;
        }
        String next;
        if (entity.entityData.get(DATA_FIRING)) {
            next = ANIM_FIRE;
        } else if (entity.onGround()
                && entity.getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            next = ANIM_WALK;
        } else {
            next = ANIM_HOLD;          // default standby
        }
        // The animation is only set when the choice changes, because setting it every frame would
        // keep restarting the clip.
        if (!next.equals(currentAnim)) {
            currentAnim = next;
            if (ANIM_FIRE.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_FIRE));
            } else if (ANIM_WALK.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_WALK));
            } else {
                // The hold clip plays once rather than looping, unlike the fire and walk clips.
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_HOLD));
            }
        }
        return PlayState.CONTINUE;
    }

    private <E extends GoblinAssaultEntity> PlayState reloadPredicate(AnimationState<E> state) {
        E entity = state.getAnimatable();
        if (!entity.entityData.get(DATA_RELOADING)) {
            // Resetting the flag here lets the next reload start the clip again.
            reloadStarted = false;
            return PlayState.STOP;
        }
        // The clip is set once per reload, because calling setAnimation again while the flag stays
        // true would restart it.
        if (!reloadStarted) {
            reloadStarted = true;
            state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_RELOAD));
        }
        return PlayState.CONTINUE;
    }

    // ── 掉落 ─────────────────────────────────────────────────────────────────

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource src, boolean recentHit) {
        super.dropCustomDeathLoot(level, src, recentHit);
        int looting = 0;
        ItemStack weapon = src.getWeaponItem();
        if (weapon != null) {
            Holder<Enchantment> lootingHolder = level.registryAccess()
                    .registryOrThrow(Registries.ENCHANTMENT)
                    .getHolderOrThrow(Enchantments.LOOTING);
            looting = EnchantmentHelper.getItemEnchantmentLevel(lootingHolder, weapon);
        }
        // 兽人废料 + 1~3 个火药
        dropOrcScrap(1, 3);
        // nextInt(3) returns 0 to 2, so one to three gunpowder are dropped.
        spawnAtLocation(new ItemStack(Items.GUNPOWDER, 1 + random.nextInt(3)));
    }
}
