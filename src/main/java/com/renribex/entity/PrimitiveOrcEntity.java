/*
 * A spear-wielding melee orc with an empty main hand that attacks players, non-orc hostile mobs
 * and iron golems. On the server, tick records the game time of the first tick, refreshes an aura
 * count of nearby wasteland orcs, and calls tryEvolve once kills reach 3 or survived time plus
 * aura bonus reaches 6000 ticks. onEvolutionKill only raises the kill count, and the next tick
 * makes the check. tryEvolve spawns one of two orc types, carries over clamped health, plays an
 * explosion effect and discards this orc. aiStep adds a sweep sound on the first tick of each
 * swing, and GeckoLib controllers pick clips from movement and swing progress.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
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
 * 原始兽人战士 - 基础近战单位。
 *
 *   - 战斗：尖矛突刺（OrcSpearAttackGoal）；无装甲
 *   - 进化：3 杀 / 存活 6000 tick → ORC_ZOMBIE_SLAYER 或 ORC_REAPER
 */
public class PrimitiveOrcEntity extends OrcBaseEntity implements MeleeOrcMob, PrimitiveOrcMob, GeoEntity {

    // ==================== 属性常量 ====================
    private static final double BASE_MAX_HEALTH = 50.0;
    /**
     * Attack damage attribute used by the melee attack goal.
     */
    private static final double BASE_ATTACK_DAMAGE = 6.0;
    private static final double MOVEMENT_SPEED = 0.35;
    private static final double FOLLOW_RANGE = 16.0;
    /**
     * Hitbox width, used in entityTypeBuilder; height is fixed at 2.0.
     */
    private static final float BB_WIDTH = 0.8F;

    // ==================== Constructor ====================
    public PrimitiveOrcEntity(EntityType<? extends OrcBaseEntity> type, Level level) {
        // Clears the main hand in the constructor, so the mob has no held item.
        super(type, level);
        // 主手留空
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    // ==================== Evolution (3 kills OR 6000 ticks) ====================
    private static final int EVOLVE_KILL_THRESHOLD = 3;
    /**
     * 6000 ticks at 20 ticks per second is 5 minutes.
     */
    private static final long EVOLVE_SURVIVE_TICKS = 6000L; // 5 minutes * 20 TPS

    private int evolutionKills = 0;
    /**
     * -1 means "not yet set"; the first server tick replaces it with the current game time.
     */
    private long bornTick = -1;
    private boolean evolving = false;

    // ===== 进化加速光环 =====
    private int evoAura = 0;
    private int evoAuraTimer = 0;
    /**
     * Bonus progress from the aura; not saved, so it resets on reload.
     */
    private int evoAccelTicks = 0;

    /** 击杀时调用，累计进化击杀数 */
    public void onEvolutionKill() {
        if (evolving) return;
        evolutionKills++;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || evolving) return;
        // Survival is measured in world game time, and bornTick is saved, so time that passes in
        // the world while this orc is unloaded also counts.
        if (bornTick < 0) bornTick = level().getGameTime();
        // 每 60 tick 统计一次附近的荒原兽人数量并缓存；有则加速进化（每 tick 多走 n 格）
        if (--evoAuraTimer <= 0) {
            evoAuraTimer = 60;
            // Refreshed only when the countdown hits zero, so the nearby search runs once every 60
            // ticks.
            evoAura = WastelandOrc.countNearby(this, 24.0);
        }
        if (evoAura > 0) evoAccelTicks += evoAura;
        // Example: bornTick 1000, now 5000, accel 2000 gives 4000 + 2000 = 6000, which meets the
        // threshold.
        long survived = level().getGameTime() - bornTick;
        if (evolutionKills >= EVOLVE_KILL_THRESHOLD || survived + evoAccelTicks >= EVOLVE_SURVIVE_TICKS) {
            tryEvolve();
        }
    }

    /**
     * Unlike the cannoneer, the server check comes before evolving is set, and this mob is
     * discarded whether or not a replacement was created.
     */
    private void tryEvolve() {
        if (getPersistentData().getBoolean("orc_horde_member")) return;
        if (evolving || level().isClientSide) return;
        if (!(level() instanceof ServerLevel sl)) return;
        evolving = true;
        // 按 eliteEvolveChance() 进化为僵尸杀手，否则为收割者
        OrcBaseEntity evolved = random.nextFloat() < eliteEvolveChance()
                ? ModEntities.ORC_ZOMBIE_SLAYER.get().create(sl)
                : ModEntities.ORC_REAPER.get().create(sl);
        if (evolved != null) {
            evolved.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
            // Health is kept between 1 and the new max. Examples: 30 health into a max of 80 gives
            // 30, 0.5 gives 1, and 50 into a max of 40 gives 40.
            float carry = Math.max(1.0F, Math.min(getHealth(), evolved.getMaxHealth()));
            evolved.setHealth(carry);
            sl.addFreshEntity(evolved);
            // Explosion, smoke and sound play at the old orc's position and are broadcast to
            // nearby clients.
            sl.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 1.0, getZ(), 12, 1.2, 1.0, 1.2, 0.05);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.5, getZ(), 18, 0.8, 0.4, 0.8, 0.02);
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.2f, 0.7f);
        }
        discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("EvolutionKills", evolutionKills);
        tag.putLong("BornTick", bornTick);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The contains checks keep the defaults when keys are missing, so bornTick stays -1 and is
        // set fresh on the next tick.
        if (tag.contains("EvolutionKills")) evolutionKills = tag.getInt("EvolutionKills");
        if (tag.contains("BornTick")) bornTick = tag.getLong("BornTick");
    }


    // ==================== 属性注册 ====================
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
            .add(Attributes.ARMOR, 0.0)
            .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
            .add(Attributes.ATTACK_DAMAGE, BASE_ATTACK_DAMAGE)
            .add(Attributes.ATTACK_SPEED, 1.2D)
            .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    public static EntityType.Builder<PrimitiveOrcEntity> entityTypeBuilder() {
        return EntityType.Builder
            .of(PrimitiveOrcEntity::new, MobCategory.MONSTER)
            .sized(BB_WIDTH, 2.0F);
    }

    // ==================== AI ====================
    @Override
    protected void registerGoals() {
        // Lower numbers win: staying afloat comes first, and retreat outranks the spear attack,
        // which outranks wandering and looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new OrcRetreatGoal(this));
        goalSelector.addGoal(2, new OrcSpearAttackGoal(this, 1.0D));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Whoever hurt the orc is targeted first, then players, then hostile non-orc mobs, then
        // iron golems. The true flag requires line of sight.
        targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // 攻击所有敌对生物，兽人（OrcMob）除外
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<Mob>(this, Mob.class, true,
            target -> target instanceof Enemy && !(target instanceof OrcMob)));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    // ==================== Combat ====================
    @Override
    public void aiStep() {
        super.aiStep();

        // 攻击时播放横扫音效
        if (this.swinging && this.swingTime == 1) {
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE,
                0.8F, 0.9F + this.getRandom().nextFloat() * 0.2F);
        }
    }

    // ==================== GeoEntity ====================

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 走路控制器 - 过渡 4 tick
        controllers.add(new AnimationController<>(this, "walk", 4, this::walkAnim));
        // 攻击控制器 - 过渡 2 tick
        controllers.add(new AnimationController<>(this, "attack", 2, this::attackAnim));
        // 持续眨眼 - 无过渡，永远运行
        controllers.add(new AnimationController<>(this, "blink", 0, state ->
            state.setAndContinue(RawAnimation.begin().thenLoop("眨眼"))
        ));
    }

    private <E extends PrimitiveOrcEntity> PlayState walkAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // The threshold 0.001 on squared horizontal speed is about 0.03 blocks per tick, ten times
        // the cannoneer's cutoff.
        boolean moving = entity.onGround() && entity.getDeltaMovement().horizontalDistanceSqr() > 0.001;
        if (moving) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("向前走路2"));
        } else {
            // 站立时执行一次提矛（play而非loop）
            state.getController().setAnimation(RawAnimation.begin().thenPlay("提矛"));
        }
        // Always CONTINUE, so this controller is never stopped; when standing, the standing clip
        // plays once and holds instead of looping.
        return PlayState.CONTINUE;
    }

    private <E extends PrimitiveOrcEntity> PlayState attackAnim(AnimationState<E> state) {
        E entity = state.getAnimatable();
        // attackAnim is the swing progress, which is non-zero only during a swing; outside swings
        // the controller resets and stops.
        if (entity.attackAnim != 0.0F) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("提矛攻击"));
            return PlayState.CONTINUE;
        }
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    // ==================== Drops ====================
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // The base loot plus orc scrap, with 1 and 3 passed as the bounds.
        this.dropOrcScrap(1, 3);
    }
}
