/*
 * Stationary living entity that works as a proximity mine. Each server tick it ages and is
 * discarded past LIFETIME_TICKS, even when armed. Unarmed, it scans a box for a living non-orc to
 * start a 20-tick fuse, which then counts down with particles until explode runs and the mine is
 * removed. The blast halves the current health of every living entity in a 4-block-inflated box,
 * orcs included, then applies 300 explosion damage. The equipment overrides keep it permanently
 * empty-handed, and its GeckoLib controller always stops.
 */
package com.renribex.entity;

import java.util.Collections;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 兽人地雷实体
 *
 * 触发逻辑：
 *  - 3 格范围内出现存活的非兽人活体即启动 20tick 引信
 *  - 引信期间每5tick 喷出烟雾粒子，最后阶段加火焰
 *  - 引爆后范围内活体先扣除 50% 当前生命，未致死再受 300 点爆炸伤害
 *  - 存在超过 6000 tick 自动移除
 */
public class OrcMineEntity extends LivingEntity implements GeoEntity {

    /** 触发半径 3 格 */
    private static final double TRIGGER_RADIUS = 3.0D;
    /** 爆炸半径 4 格 */
    private static final float EXPLOSION_RADIUS = 4.0F;
    /**
     * Applied through hurt after the health halving, so the normal damage pipeline, armor
     * included, applies to it.
     */
    private static final float EXPLOSION_DAMAGE = 300.0F;
    /** 爆炸先扣除的当前生命比例 */
    private static final double CURRENT_HEALTH_PERCENT = 0.5D;
    /** 实体寿命上限：5分钟 = 6000 tick */
    private static final int LIFETIME_TICKS = 6000;


    /**
     * Per-entity GeckoLib state, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** 引信计时：-1=未启动；否则为引信倒计时 */
    private int fuseTimer = -1;
    /** 存在时长（tick） */
    private int ticksInExistence = 0;

    /**
     * With gravity off, the mine stays exactly where it is placed.
     */
    public OrcMineEntity(EntityType<? extends OrcMineEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    // ========== 无装备栏 ==========

    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /**
     * Writes are discarded and the getters below return empty, so any equipment logic sees a bare
     * entity.
     */
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // 吞掉所有 set
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return Collections.emptyList();
    }

    @Override
    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }

    @Override
    public ItemStack getOffhandItem() { return ItemStack.EMPTY; }

    /**
     * A mine embedded in blocks cannot suffocate, but other damage can still destroy its 10
     * health.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // 地雷免疫 IN_WALL
        if (source.is(DamageTypes.IN_WALL)) return false;
        return super.hurt(source, amount);
    }

    /**
     * 10 health and zero movement speed, so AI or knockback-driven movement cannot walk it
     * anywhere.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, 10.0D)  // 10 HP
                .add(Attributes.MOVEMENT_SPEED, 0.0D);  // 完全静止
    }

    // ========== 主逻辑 ==========

    @Override
    public void tick() {
        // Age counts on both sides, but expiry and the fuse run only on the server.
        super.tick();
        ticksInExistence++;
        if (this.level().isClientSide) return;

        // 寿命耗尽直接清除
        if (ticksInExistence > LIFETIME_TICKS) {
            this.discard();
            return;
        }

        // A negative fuseTimer means idle; once armed, nothing resets it, so leaving the area does
        // not disarm the mine.
        if (fuseTimer < 0) {
            // 引信未启动：3 格范围内有目标就启动
            if (anyEnemyNearby()) {
                fuseTimer = 20;
            }
        } else {
            // Decrementing before the checks means the mine explodes on the 20th tick after
            // arming. Smoke puffs at 15, 10, 5 and 0, with flames added at 5 and 0.
            fuseTimer--;
            // 每 5 tick 冒烟，最后阶段加火焰
            if (fuseTimer % 5 == 0 && this.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.SMOKE,
                        this.getX(), this.getY() + 0.25D, this.getZ(),
                        4, 0.15D, 0.1D, 0.15D, 0.02D);
                if (fuseTimer <= 5) {
                    serverLevel.sendParticles(ParticleTypes.FLAME,
                            this.getX(), this.getY() + 0.2D, this.getZ(),
                            2, 0.1D, 0.05D, 0.1D, 0.01D);
                }
            }
            if (fuseTimer <= 0) {
                explode();
            }
        }
    }

    /** 范围内有存活、非旁观者的非兽人活体 */
    private boolean anyEnemyNearby() {
        // The inflated bounding box is a cube, so triggers at the corners reach farther than 3
        // blocks.
        for (Entity entity : this.level().getEntities(this,
                this.getBoundingBox().inflate(TRIGGER_RADIUS))) {
            if (!(entity instanceof LivingEntity livingEntity)) continue;
            // 兽人自家免疫
            if (livingEntity instanceof OrcMob) continue;
            // Dead entities and spectators do not arm the mine.
            if (!livingEntity.isAlive() || livingEntity.isSpectator()) continue;
            return true;
        }
        return false;
    }

    private void explode() {
        // 视觉效果
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                    this.getX(), this.getY() + 0.5, this.getZ(), 1, 0, 0, 0, 0);
            serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                    this.getX(), this.getY() + 0.5, this.getZ(),
                    12, 1.5, 1.5, 1.5, 0.05);
            serverLevel.sendParticles(ParticleTypes.SPLASH,
                    this.getX(), this.getY(), this.getZ(),
                    40, 2.0D, 0.3D, 2.0D, 0.1D);
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                    this.getX(), this.getY() + 0.3, this.getZ(),
                    24, 1.6D, 0.2D, 1.6D, 0.02D);
        }

        // 伤害只在服务端结算
        if (!this.level().isClientSide) {
            // The sound and damage are server-only, while the particles above are broadcast by the
            // server level.
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.GENERIC_EXPLODE, SoundSource.NEUTRAL, 1.5F, 1.0F);

            // The mine itself is the direct source, with no attacker, so kills are not credited to
            // whoever placed it.
            DamageSource damageSource =
                    this.damageSources().explosion(this, null);
            // Unlike the trigger scan, this loop does not skip orcs.
            for (Entity entity : this.level().getEntities(this,
                    this.getBoundingBox().inflate(EXPLOSION_RADIUS))) {
                if (!(entity instanceof LivingEntity living) || !living.isAlive() || living.isSpectator()) continue;
                // 先扣除当前生命的 50%
                float percentDmg = (float)(living.getHealth() * CURRENT_HEALTH_PERCENT);
                float newHealth = living.getHealth() - percentDmg;
                // setHealth bypasses armor and the damage pipeline. Example: 30 health drops to
                // 15, then the 300-point hurt follows.
                living.setHealth(Math.max(newHealth, 0));
                // 剩余生命 ≤ 0 直接 die()，否则再造成 300 点爆炸伤害
                if (newHealth <= 0) {
                    if (living.isAlive()) living.die(damageSource);
                } else {
                    // hurt still honors the target's invulnerability cooldown, which this code
                    // does not reset.
                    living.hurt(damageSource, EXPLOSION_DAMAGE);
                }
            }
        }

        // 引爆后移除实体
        this.discard();
    }

    // ========== GeckoLib ==========

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 地雷无动画，始终 STOP
        controllers.add(new AnimationController<>(this, "default", 0, state -> PlayState.STOP));
    }

    /**
     * The controller registered above always returns STOP, so the cache never plays anything.
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
