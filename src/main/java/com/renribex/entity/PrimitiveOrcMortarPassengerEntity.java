/*
 * A fixed-position mortar orc with no movement and no block collision that lobs bombs along a
 * solved arc. Each ranged attack asks Ballistics.solvePredictive for a launch direction at
 * MUZZLE_SPEED. It then adds random spread through OrcAim.cone and fires an OrcMortarBombEntity
 * carrying the damage constant, and shows smoke and plays a sound only when both the solution and
 * the bomb exist. It has no evolution or save data, and its single animation controller always
 * stops.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;
import com.renribex.util.Ballistics;
import com.renribex.util.OrcAim;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 原始兽人迫击炮手 - 固定站位的迫击炮炮手。
 *
 * - noPhysics=true，移动速度为 0
 * - 射击：预测弹道（Ballistics.solvePredictive）+ OrcAim.cone 误差，
 *   发射 OrcMortarBombEntity，音效 CANNON_FIRE。
 */
public class PrimitiveOrcMortarPassengerEntity extends OrcRangedMob implements OrcMob, GeoEntity {

    public PrimitiveOrcMortarPassengerEntity(EntityType<? extends OrcRangedMob> type, Level level) {
        // noPhysics is set after super so the entity ignores block collision from its first tick.
        super(type, level);
        // 不受方块碰撞影响
        this.noPhysics = true;
    }

    // ===== 属性常量 =====
    private static final double BASE_MAX_HEALTH    = 50.0;
    /**
     * The same constant feeds both the attribute and bomb.shoot in performRangedAttack, so
     * changing it changes the bomb's damage too.
     */
    private static final double BASE_ATTACK_DAMAGE = 28.0;  // 炮弹直击基础伤害
    /**
     * Zero speed keeps the mob from walking even when movement goals run.
     */
    private static final double MOVEMENT_SPEED     = 0.0;   // 炮手永远不动
    /**
     * A 64-block follow range lets it track targets far beyond the cannoneer's 24.
     */
    private static final double FOLLOW_RANGE       = 64.0;

    // ===== GeckoLib 动画缓存 =====
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ===== 迫击炮手射击参数 =====
    /** 炮弹初速 */
    private static final double MUZZLE_SPEED = 1.5;

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH,                 BASE_MAX_HEALTH)
            .add(Attributes.ARMOR,                      0.0)
            .add(Attributes.MOVEMENT_SPEED,             MOVEMENT_SPEED)
            .add(Attributes.ATTACK_DAMAGE,              BASE_ATTACK_DAMAGE)
            .add(Attributes.ATTACK_SPEED,               0.6D)   // 装填慢
            .add(Attributes.FOLLOW_RANGE,               FOLLOW_RANGE)
            .add(Attributes.KNOCKBACK_RESISTANCE,       0.0);
    }

    public static EntityType.Builder<PrimitiveOrcMortarPassengerEntity> entityTypeBuilder() {
        return EntityType.Builder
            .of(PrimitiveOrcMortarPassengerEntity::new, MobCategory.MONSTER)
            .sized(0.6F, 1.9F);
    }

    // ===== 远程攻击 =====
    @Override
    public void performRangedAttack(LivingEntity target, float distanceFactor) {
        // 预测目标位置解算弹道
        Ballistics.Result r = Ballistics.solvePredictive(this, target, MUZZLE_SPEED, 2);
        // When no arc can reach the target at this speed, no bomb, smoke or sound is produced.
        if (r == null) return;  // 无解 → 本次放弃
        OrcMortarBombEntity bomb = ModEntities.ORC_MORTAR_BOMB.get().create(level());
        if (bomb == null) return;
        Vec3 muzzle = getEyePosition();
        // Spread is applied to the solved direction, so bombs land near the predicted point rather
        // than exactly on it.
        bomb.shoot(this, muzzle, OrcAim.cone(r.direction(), getRandom()), BASE_ATTACK_DAMAGE, MUZZLE_SPEED);
        level().addFreshEntity(bomb);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                muzzle.x, muzzle.y, muzzle.z, 6, 0.2, 0.1, 0.2, 0.03);
        }
        // Pitch ranges over [0.95, 1.05), a narrower spread than the cannoneer's.
        playSound(ModSounds.CANNON_FIRE.get(), 1.0f, 0.95f + getRandom().nextFloat() * 0.1f);
    }

    // ===== 装饰性能力强化 =====
    @Override
    public void applyPower(int level) { /* 装饰 */ }

    // ===== GeoEntity =====

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 静置待机——固定站位，没有移动/攻击动画
        controllers.add(new AnimationController<>(this, "idle", 0, this::idleAnim));
    }

    /**
     * Always returning STOP means this controller never plays any clip.
     */
    private <E extends PrimitiveOrcMortarPassengerEntity> PlayState idleAnim(AnimationState<E> state) {
        return PlayState.STOP;
    }
}
