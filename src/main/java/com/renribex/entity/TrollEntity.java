/*
 * A slow, heavily armoured melee orc. It fights first whatever hurt it, then players, then other
 * hostile non-orc mobs and iron golems. Its tick mirrors the vanilla swing progress into a counter
 * that the GeckoLib controllers read, and on the server it regenerates health once a second. Hits
 * push the target away and up. Incoming damage is multiplied by 4 for fire and then reduced by a
 * flat 3 before the base hurt logic runs.
 */
package com.renribex.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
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
 * 食人魔 Troll：肉盾型近战。
 * - hp 200 / 攻击 15 / 护甲 15 / 攻速 0.8（每 25 tick 一击）/ 体积 1.1×2.2 / 徒手。
 * - 被动：每 20 tick 自回 5 hp；命中带击退 + 上挑。
 * - 被动：受到火焰伤害 ×4；每次受伤固定减免 3 点。
 * - 死亡：OrcScrap ×1~3。
 */
public class TrollEntity extends OrcBaseEntity implements MeleeOrcMob, PrimitiveOrcMob, GeoEntity {

    // ========= 基础数值 =========
    private static final double BASE_MAX_HEALTH = 200.0;
    private static final double BASE_ATTACK_DAMAGE = 15.0;
    private static final double BASE_ARMOR = 15.0;
    private static final double ATTACK_SPEED = 0.8;
    /**
     * Matches the attack speed: 20 ticks per second / 0.8 = 25 ticks between hits, passed to the
     * attack goal.
     */
    private static final int ATTACK_INTERVAL_TICKS = 25;
    private static final double MOVEMENT_SPEED = 0.26;
    private static final double FOLLOW_RANGE = 16.0;

    private static final float BB_WIDTH = 1.1F;
    private static final float BB_HEIGHT = 2.2F;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Held at 20 while a swing is in progress and counted down for 20 ticks afterwards. The walk
     * animation stays off while it is above 0.
     */
    private int attackAnimTicks = 0;

    /**
     * Set when a new swing begins and cleared by the attack controller after it resets the
     * animation.
     */
    private boolean attackAnimRestart = false;

    public TrollEntity(EntityType<? extends OrcBaseEntity> type, Level level) {
        super(type, level);
        // Clears the main hand so the troll always fights bare-handed.
        setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
                .add(Attributes.ARMOR, BASE_ARMOR)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, BASE_ATTACK_DAMAGE)
                .add(Attributes.ATTACK_SPEED, ATTACK_SPEED)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    /**
     * Sizes the entity type to the 1.1 × 2.2 hitbox.
     */
    public static EntityType.Builder<TrollEntity> entityTypeBuilder() {
        return EntityType.Builder
                .of(TrollEntity::new, MobCategory.MONSTER)
                .sized(BB_WIDTH, BB_HEIGHT);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Retreat outranks attacking, so it wins when both goals can run.
        goalSelector.addGoal(1, new OrcRetreatGoal(this));
        goalSelector.addGoal(2, new OrcSpearAttackGoal(this, 1.0, ATTACK_INTERVAL_TICKS));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // 先反击伤害来源，再主动攻击玩家
        targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        // The true flag requires line of sight to pick the target.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // 攻击其他敌对生物，跳过兽人
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this,
                Mob.class, true, target -> target instanceof Enemy && !(target instanceof OrcMob)));
        // 攻击铁傀儡
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this,
                IronGolem.class, true));
    }

    @Override
    public void tick() {
        super.tick();

        // This runs on both sides, so the client counter drives the animation. The restart flag is
        // set only when the counter had fallen below 20, so a swing that is still running is not
        // restarted every tick.
        if (attackAnim != 0.0F) {
            if (attackAnimTicks < 20) {
                attackAnimRestart = true;
            }
            attackAnimTicks = 20;
        } else if (attackAnimTicks > 0) {
            attackAnimTicks--;
        }

        // 每 20 tick 自回 5 hp
        if (!level().isClientSide && tickCount % 20 == 0 && getHealth() < getMaxHealth()) {
            this.heal(5.0F);
        }
    }

    // ========= 命中：击退 + 上挑 =========

    @Override
    public boolean doHurtTarget(Entity target) {
        // Sound and push happen only if the base attack landed.
        boolean hurt = super.doHurtTarget(target);
        if (hurt) {
            // 命中音效
            this.playSound(SoundEvents.PLAYER_ATTACK_CRIT, 1.0F, 0.8F);
            
            if (!level().isClientSide) {
                // 击退 + 上挑
                double dx = target.getX() - this.getX();
                double dz = target.getZ() - this.getZ();
                // Normalises the horizontal offset to a unit direction. The length guard skips the
                // push when both stand at the same x and z, avoiding a division by zero.
                double len = Math.sqrt(dx * dx + dz * dz);
                if (len > 0.0001) {
                    // Adds to the target's current velocity: 0.15 outward and 0.12 upward.
                    target.setDeltaMovement(target.getDeltaMovement().add(
                            dx / len * 0.15, 0.12, dz / len * 0.15));
                }
            }
        }
        return hurt;
    }

    // ========= 火焰脆弱：dmg x4 =========

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Fire is multiplied before the flat reduction. For example, 2 fire damage becomes 8, then
        // 5.
        if (source.is(DamageTypeTags.IS_FIRE)) {
            amount *= 4.0F;
        }
        
        // 固定减伤（减 3 点）
        float mitigated = amount - 3.0f;
        // Returning false skips the base hurt entirely, so hits of 3 or less cause no damage and
        // no hurt reaction.
        if (mitigated <= 0) return false; // 伤害不足 3 点则完全免疫
        
        return super.hurt(source, mitigated);
    }

    // ========= GeckoLib 动画 =========

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Plays the attack once per swing. The forced reset lets back-to-back swings restart from
        // the first frame.
        controllers.add(new AnimationController<>(this, "attack", 0, state -> {
            if (attackAnimTicks > 0) {
                if (attackAnimRestart) {
                    attackAnimRestart = false;
                    state.getController().forceAnimationReset();
                }
                return state.setAndContinue(RawAnimation.begin().thenPlay("攻击"));
            }
            return PlayState.STOP;
        }));
        controllers.add(new AnimationController<>(this, "walk", 0, state -> {
            // Walking has no ground check and is suppressed while the attack counter is active.
            if (attackAnimTicks <= 0 && getDeltaMovement().horizontalDistanceSqr() > 0.001) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("向前走路2"));
            }
            return PlayState.STOP;
        }));
        controllers.add(new AnimationController<>(this, "blink", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("眨眼"))));
    }

    // ========= 死亡：OrcScrap ×1~3 =========

    @Override
    protected void dropCustomDeathLoot(ServerLevel level,
                                       DamageSource source,
                                       boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        dropOrcScrap(1, 3);
    }
}
