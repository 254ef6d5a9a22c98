/*
 * A support mob that heals nearby allies and hands them painkillers, and takes no part in fighting
 * itself. On the server, tick counts down a 20-tick cooldown and then calls healPulse. That pulse
 * heals every living OrcMob nearby that is below full health, and refreshes a painkiller effect on
 * all of them. When at least one ally was healed, it raises the synced DATA_HEALING flag for 20
 * ticks. The client-side GeckoLib predicate reads that flag to choose the surgery loop over the
 * walk or hold animations. The goals are only float, stroll and look, so the mob never targets
 * anything; on death it drops scrap, needles and painkillers.
 */
package com.renribex.entity;

import com.renribex.ModEffects;
import com.renribex.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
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
 * 屠夫
 *
 * 设定：
 *   - 50 血，0 护甲，无主手武器（空手），近战弱。
 *   - 体型 0.8 宽 / 2.2 高。
 *
 * 技能：
 *   [治疗] 周期性为周围 OrcMob 恢复生命，并刷新止痛药 buff。
 *
 * 动画：
 *   举起器械（默认）/ 向前走路（移动）/ 手术（治疗中）
 */
public class OrcButcherEntity extends OrcBaseEntity implements WastelandOrc, GeoEntity {

    // ===== 数值 =====
    private static final double BASE_MAX_HEALTH    = 50.0;
    private static final double BASE_ARMOR         = 0.0;
    /**
     * Only the base attribute; the stroll goal moves at 0.6 of it.
     */
    private static final double MOVEMENT_SPEED     = 0.35;
    private static final double FOLLOW_RANGE       = 16.0;

    /** 体型宽度 */
    private static final float BB_WIDTH = 0.8F;

    /** 治疗脉冲半径 */
    private static final double HEAL_RADIUS = 6.0;
    /** 每次脉冲治疗量 */
    private static final float HEAL_AMOUNT = 30.0F;
    /** 脉冲间隔（tick） */
    private static final int HEAL_INTERVAL = 20;
    /** 治疗成功后手术动画持续时间（tick） */
    private static final int HEAL_ANIM_WINDOW = 20;

    // ===== GeckoLib =====
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Written only on the server, in tick and healPulse, and read on the client by animPredicate;
     * it must be registered in defineSynchedData before any get or set.
     */
    private static final EntityDataAccessor<Boolean> DATA_HEALING =
            SynchedEntityData.defineId(OrcButcherEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Starting at the full interval makes the first pulse fire on the 20th server tick, not the
     * first.
     */
    private int healCooldown = HEAL_INTERVAL;
    /**
     * Ticks left in which the surgery flag stays raised; 0 means the flag has been cleared or was
     * never set.
     */
    private int healAnimTicks = 0;
    /**
     * The starting value matches none of the three animation names, so the first predicate call
     * always hands an animation to the controller.
     */
    private String currentAnim = "";

    // ===== 动画名 =====
    private static final String ANIM_WALK = "向前走路";
    private static final String ANIM_HEAL = "手术";
    private static final String ANIM_HOLD = "举起器械";

    // ===== 构造 =====

    public OrcButcherEntity(EntityType<? extends OrcBaseEntity> entityType, Level level) {
        // The hand is cleared after the base constructor so that nothing set there is left in the
        // main hand.
        super(entityType, level);
        // 空手（无主手武器）：避免默认任何物品
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    // ===== 同步数据 =====

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to false, so a client that has had no update shows walk or hold rather than
        // surgery.
        builder.define(DATA_HEALING, false);
    }

    public boolean isHealing() {
        // Reads the synced copy, so on the client this reflects the last value the server sent.
        return this.entityData.get(DATA_HEALING);
    }

    // ===== 属性 / 实体类型 =====

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the monster defaults and overrides them; attack damage 0 leaves any hit it
        // makes harmless.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
                .add(Attributes.ARMOR, BASE_ARMOR)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, 0.0)   // 近战弱
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    public static EntityType.Builder<OrcButcherEntity> entityTypeBuilder() {
        // The hitbox height 2.2 is a literal here, unlike the width constant.
        return EntityType.Builder.<OrcButcherEntity>of(OrcButcherEntity::new, MobCategory.MONSTER)
                .sized(BB_WIDTH, 2.2F);
    }

    // ===== AI 目标 =====

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete. There are no target or attack goals, so the mob
        // only floats, wanders and looks around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    // ===== 不怕太阳 =====

    @Override
    public boolean isSunBurnTick() {
        // Returning false here keeps the mob from burning in daylight, however its base class
        // decides that.
        return false;
    }

    // ===== Tick =====

    @Override
    public void tick() {
        super.tick();
        // Healing and the flag are server-only; clients learn of a pulse only through
        // DATA_HEALING.
        if (this.level().isClientSide) return;

        // The window runs out before the cooldown check in the same tick. With both set to 20, a
        // fresh pulse that heals someone sets the flag true again in that same tick, so steady
        // healing leaves the flag true at the end of every tick.
        if (this.healAnimTicks > 0) {
            this.healAnimTicks--;
            if (this.healAnimTicks <= 0) {
                this.entityData.set(DATA_HEALING, false);
            }
        }

        // Pre-decrement: from 20, the 20th call reaches 0, fires the pulse and resets the cooldown
        // to 20.
        if (--this.healCooldown <= 0) {
            this.healCooldown = HEAL_INTERVAL;
            this.healPulse();
        }
    }

    /**
     * 治疗脉冲：为 HEAL_RADIUS 范围内未满血的 OrcMob 恢复 HEAL_AMOUNT 血，
     * 并为范围内所有 OrcMob 发放/刷新止痛药效。
     * 有单位被治疗时触发手术动画。
     */
    private void healPulse() {
        // Also binds the ServerLevel needed for sendParticles and for the entity query.
        if (!(this.level() instanceof ServerLevel sl)) return;

        boolean healedAny = false;
        // 止痛药效 6000 tick，每次脉冲刷新
        MobEffectInstance painkiller = new MobEffectInstance(
                ModEffects.PAINKILLER, 6000, 0);

        // inflate(6) grows the box on every axis, so the area is a cube and allies near its
        // corners are reached beyond 6 blocks. The filter leaves out the butcher itself and dead
        // mobs.
        for (var ally : sl.getEntitiesOfClass(Mob.class,
                this.getBoundingBox().inflate(HEAL_RADIUS),
                m -> (m instanceof OrcMob) && m != this && m.isAlive())) {
            // Only damaged allies are healed. heal caps health at the maximum, so an ally at 45/50
            // ends at 50, not 75.
            if (ally.getHealth() < ally.getMaxHealth()) {
                ally.heal(HEAL_AMOUNT);
                healedAny = true;
                // Green sparks are drawn at mid-body and hearts just above the head, each only for
                // allies that were healed.
                sl.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        ally.getX(), ally.getY() + ally.getBbHeight() * 0.5, ally.getZ(),
                        8, 0.3, 0.4, 0.3, 0.05);
                sl.sendParticles(ParticleTypes.HEART,
                        ally.getX(), ally.getY() + ally.getBbHeight() + 0.3, ally.getZ(),
                        2, 0.25, 0.25, 0.25, 0.0);
            }
            // 止痛药：无论是否补血都刷新 buff，保证周围单位持续拥有止痛药
            ally.addEffect(new MobEffectInstance(painkiller));
        }

        // Pulses that only refresh the buff raise neither the animation nor the sound.
        if (healedAny) {
            this.entityData.set(DATA_HEALING, true);
            this.healAnimTicks = HEAL_ANIM_WINDOW;
            sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 0.6F, 1.4F);
        }
    }

    // ===== GeckoLib =====

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a 4-tick blend between animations; it calls animPredicate each
        // time it updates.
        controllers.add(new AnimationController<>(this, "anim", 4, this::animPredicate));
    }

    private <E extends OrcButcherEntity> PlayState animPredicate(AnimationState<E> state) {
        E entity = state.getAnimatable();

        // 决策优先级（高 → 低）：
        //   手术（正在治疗周围） > 向前走路 > 举起器械
        String next;
        // The synced flag outranks movement, so the butcher plays surgery even while it walks.
        if (entity.entityData.get(DATA_HEALING)) {
            next = ANIM_HEAL;
        } else if (entity.onGround() && entity.getDeltaMovement().horizontalDistanceSqr() > 1.0E-3) {
            next = ANIM_WALK;
        } else {
            next = ANIM_HOLD;
        }

        // The animation is set only when the choice changes, so a looping animation is not
        // restarted on every call.
        if (!next.equals(currentAnim)) {
            currentAnim = next;
            if (ANIM_HEAL.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_HEAL));
            } else if (ANIM_WALK.equals(next)) {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(ANIM_WALK));
            } else {
                // Hold is played once through (thenPlay) rather than looped like the other two.
                state.getController().setAnimation(RawAnimation.begin().thenPlay(ANIM_HOLD));
            }
        }
        return PlayState.CONTINUE;
    }

    // ===== 掉落 =====

    @Override
    protected void dropCustomDeathLoot(ServerLevel level,
                                        DamageSource source,
                                        boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // 兽人废铁
        dropOrcScrap(1, 3);
        // 医用针头与止痛药各 2~5 个
        this.spawnAtLocation(new ItemStack(ModItems.HEALING_NEEDLE.get(),
                2 + this.random.nextInt(4)));
        this.spawnAtLocation(new ItemStack(ModItems.PAINKILLER.get(),
                2 + this.random.nextInt(4)));
    }

}
