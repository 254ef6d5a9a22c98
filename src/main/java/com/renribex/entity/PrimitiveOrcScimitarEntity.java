/*
 * Defines a melee primitive orc that clears a struck living target's invulnerability timer before
 * each blow, so rapid hits all land, and plays a sweep sound on every attack. Its goals put
 * floating, then retreating, ahead of attacking, and it targets players, hostile non-orc mobs and
 * iron golems. On the server, tick rolls once per entity, with the result marked in persistent
 * data, for a 25% chance to replace itself with the mad-dog variant, and the variant skips that
 * roll. Two GeckoLib controllers switch between a raised-blade pose while aggressive and a walk
 * cycle while moving calmly.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.util.OrcTransform;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 原初兽人·弯刀
 * 剑术专精: 砍中的目标无敌帧归零（能打出连击），以PLAYER_ATTACK_SWEEP刀光音区分
 * 无能力值(applyPower空实现)
 */
public class PrimitiveOrcScimitarEntity extends PrimitiveOrcEntity
        implements MeleeOrcMob, SeaOrcMob, GeoEntity {

    /**
     * Holds this instance's GeckoLib animation state and is handed out by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Compared with nextFloat in [0,1): a draw of 0.1 transforms the orc, and a draw of 0.3 does
     * not.
     */
    private static final float MADDOG_VARIANT_CHANCE = 0.25f;
    /**
     * Persistent-data key marking that the variant roll has already happened, so later ticks do
     * not roll again.
     */
    private static final String NBT_VARIANT_ROLLED = "renribex_scimitar_variant_rolled";

    public PrimitiveOrcScimitarEntity(EntityType<? extends PrimitiveOrcEntity> type,
                                      Level level) {
        super(type, level);
    }

    /**
     * Each add sets that attribute's value on the builder returned by the parent, and the mad-dog
     * subclass relies on this by adding movement speed again.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PrimitiveOrcEntity.createAttributes()
                .add(Attributes.ARMOR, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.4)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.ATTACK_SPEED, 4.0);
    }

    /**
     * A lower priority number wins, so floating and retreating can preempt the attack goal.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new OrcRetreatGoal(this));
        this.goalSelector.addGoal(2, new OrcSpearAttackGoal(this, 1.0, 5, false));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // The predicate leaves out other orcs, so only non-orc Enemy mobs become targets.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this, Mob.class, true,
                target -> target instanceof Enemy && !(target instanceof OrcMob)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(
                this, IronGolem.class, true));
    }

    /**
     * 剑术专精：砍中的目标无敌帧归零，能打出连击
     * 攻击时播放刀光音
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        // The timer is cleared before super runs, so this hit is not absorbed by the cooldown left
        // from the previous one.
        if (target instanceof LivingEntity le) {
            le.invulnerableTime = 0;
        }
        // The pitch falls between 0.9 and 1.1, which varies repeated swings.
        this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f,
                0.9f + this.random.nextFloat() * 0.2f);
        return super.doHurtTarget(target);
    }

    @Override
    public void applyPower(int howMany) {
        // 原初兽人无能力值
    }

    @Override
    public boolean hasDodge() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server rolls, so the client does not make its own separate roll.
        if (this.level().isClientSide) return;
        rollMadDogVariant();
    }

    /** 仅判定一次：25%概率转化为狂犬 */
    private void rollMadDogVariant() {
        // The variant inherits this tick, and this check stops it from transforming again.
        if (this instanceof com.renribex.entity.PrimitiveOrcScimitarMadDogEntity) return;
        if (this.getPersistentData().getBoolean(NBT_VARIANT_ROLLED)) return;

        // The flag is set before the draw, so a failed roll also ends the checks; without it every
        // tick would retry until a transform became near certain.
        this.getPersistentData().putBoolean(NBT_VARIANT_ROLLED, true);
        if (this.random.nextFloat() >= MADDOG_VARIANT_CHANCE) return;

        // The raw EntityType cast lets the mad-dog type pass to OrcTransform.
        OrcTransform.replaceSilently(this, (EntityType) ModEntities.PRIMITIVE_ORC_SCIMITAR_MADDOG.get());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "attack", 0, state -> {
            if (this.isAggressive()) {
                return state.setAndContinue(RawAnimation.begin().thenPlay("举刀"));
            }
            return PlayState.STOP;
        }));
        controllers.add(new AnimationController<>(this, "walk", 0, state -> {
            // A squared horizontal speed above 0.001 means faster than about 0.032 blocks per
            // tick, so slight drift does not start the walk.
            if (!this.isAggressive() && this.getDeltaMovement().horizontalDistanceSqr() > 0.001) {
                return state.setAndContinue(RawAnimation.begin().thenPlay("向前走路2"));
            }
            return PlayState.STOP;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Only delegates to the parent drop logic.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level,
                                       DamageSource source,
                                       boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
    }
}
