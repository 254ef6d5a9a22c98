/*
 * Sets out the tuning values shared by melee orc mobs: named default constants, plus default
 * methods that return them, for sweeps, dodging, lunging, predictive aim and dodge afterimages.
 * Implementers override only what they change, as LandShipEntity does with sweepRadius.
 * isSweepVictim is the one default with real logic and decides who a sweep may hit, while onSweep
 * and onDodge are empty hooks.
 */
package com.renribex.entity;

import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/**
 * 近战兽人怪接口 —— 横扫、闪避、突进、预瞄等行为的可覆写参数。
 */
public interface MeleeOrcMob extends OrcMob {

    /** 默认横扫半径（格）。 */
    double DEFAULT_SWEEP_RADIUS = 3.0;

    /** 默认横扫命中上限。 */
    int DEFAULT_SWEEP_HIT_LIMIT = 4;

    /** 默认闪避概率（{@link #hasDodge} = true 时才生效）。 */
    double DEFAULT_DODGE_CHANCE = 0.25;
    /** 默认闪避冷却（tick）：25 = 1.25s。 */
    int DEFAULT_DODGE_COOLDOWN_TICKS = 25;
    /** 默认闪避侦测半径（格）。 */
    double DEFAULT_DODGE_DETECT_RADIUS = 16.0;
    /** 默认闪避位移距离（格）。 */
    double DEFAULT_DODGE_DISTANCE = 2.5;
    /** 默认闪避速度。 */
    double DEFAULT_DODGE_SPEED = 13.0;

    /** 默认突进距离（格）。 */
    double DEFAULT_LUNGE_DISTANCE = 3.0;
    /** 默认突进速度，比闪避速度更快。 */
    double DEFAULT_LUNGE_SPEED = 15.0;
    /** 默认突进触发下限（格）。 */
    double DEFAULT_LUNGE_MIN_DISTANCE = 2.0;
    /** 默认突进触发上限（格）。 */
    double DEFAULT_LUNGE_MAX_DISTANCE = 6.0;

    /** 默认预瞄侦测半径（格）。 */
    double DEFAULT_AIM_DETECT_RADIUS = 24.0;

    /** 横扫半径（格）。 */
    default double sweepRadius() {
        // Blocks around the attacker; 3 unless overridden.
        return DEFAULT_SWEEP_RADIUS;
    }

    /** 横扫垂直容差（格，默认 2.0）。 */
    default double sweepVerticalTolerance() {
        return 2.0;
    }

    /** 横扫伤害 = 主目标伤害 × 本值（默认 0.0）。 */
    default float sweepDamageRatio() {
        return 0.0F;
    }

    /** 横扫命中上限（默认 4）。 */
    default int sweepHitLimit() {
        return DEFAULT_SWEEP_HIT_LIMIT;
    }

    /** 横扫音效（默认 PLAYER_ATTACK_SWEEP）。 */
    default SoundEvent sweepSound() {
        return SoundEvents.PLAYER_ATTACK_SWEEP;
    }

    /** 横扫音量（默认 0.6）。 */
    default float sweepSoundVolume() {
        return 0.6f;
    }

    /** 是否触发横扫（默认 true）。 */
    default boolean canSweep() {
        return true;
    }

    /**
     * 谁吃横扫？默认 = Player、IronGolem 或 Enemy，排除自身、坐骑/乘客、兽人同族与玩家盟友。
     */
    default boolean isSweepVictim(LivingEntity attacker, LivingEntity candidate) {
        // Each exclusion returns before the type test at the end; null, dead and the attacker
        // itself are rejected first.
        if (candidate == null || candidate == attacker || !candidate.isAlive()) return false;
        // 跳过坐骑与乘客。
        if (candidate == attacker.getVehicle() || attacker.getPassengers().contains(candidate)) return false;
        // 不伤同族。
        if (candidate instanceof OrcMob) return false;
        // 不伤玩家盟友。
        if (candidate instanceof PlayerAlly) return false;
        // Exclusions win over inclusions. An orc that is also an Enemy, or a PlayerAlly that is a
        // Player or IronGolem, was already rejected above. Any other entity that is none of these
        // three types, such as a villager, is never a victim.
        return candidate instanceof Player
            || candidate instanceof IronGolem
            || candidate instanceof Enemy;
    }

    /**
     * 横扫后回调（默认空实现）。
     */
    default void onSweep(LivingEntity attacker, LivingEntity primary, List<LivingEntity> victims) {
    }

    /* ===== 闪避 ===== */

    /** 是否启用闪避（默认 false）。 */
    default boolean hasDodge() {
        // Off by default; returning true also switches on lunging through hasLunge.
        return false;
    }

    /** 闪避概率。 */
    default double dodgeChance() {
        return DEFAULT_DODGE_CHANCE;
    }

    /** 闪避冷却（tick）。 */
    default int dodgeCooldownTicks() {
        return DEFAULT_DODGE_COOLDOWN_TICKS;
    }

    /** 闪避侦测半径（格）。 */
    default double dodgeDetectRadius() {
        return DEFAULT_DODGE_DETECT_RADIUS;
    }

    /** 闪避位移距离（格）。 */
    default double dodgeDistance() {
        return DEFAULT_DODGE_DISTANCE;
    }

    default double dodgeSpeed() {
        // Default 13, below the default lunge speed of 15.
        return DEFAULT_DODGE_SPEED;
    }

    // ===== 突进 =====

    /** 是否启用突进（默认跟随 {@link #hasDodge}）。 */
    default boolean hasLunge() {
        // By default lunging has no switch of its own: overriding hasDodge to true enables it too,
        // unless hasLunge is overridden as well.
        return hasDodge();
    }

    /** 突进距离（格）。 */
    default double lungeDistance() {
        return DEFAULT_LUNGE_DISTANCE;
    }

    default double lungeSpeed() {
        return DEFAULT_LUNGE_SPEED;
    }

    /** 突进触发下限（格）。 */
    default double lungeMinDistance() {
        return DEFAULT_LUNGE_MIN_DISTANCE;
    }

    /** 突进触发上限（格）。 */
    default double lungeMaxDistance() {
        // Together with lungeMinDistance, this gives a default trigger window of 2 to 6 blocks.
        return DEFAULT_LUNGE_MAX_DISTANCE;
    }

    /** 预瞄开关（默认 true）。 */
    default boolean predictAim() {
        return true;
    }

    /** 预瞄侦测半径（格）。 */
    default double aimDetectRadius() {
        return DEFAULT_AIM_DETECT_RADIUS;
    }

    /** 瞄准与闪避是否共享冷却（默认 true）。 */
    default boolean aimSharesDodgeCooldown() {
        return true;
    }

    /** 冷却中是否也闪避（默认 false）。 */
    default boolean dodgeWhileCooling() {
        return false;
    }

    /** 闪避触发判定（默认 true）。 */
    default boolean shouldDodge(LivingEntity attacker, Entity projectile) {
        // Accepts every threat by default; override it to filter by attacker or projectile.
        return true;
    }

    /** 闪避后回调（默认空实现）。 */
    default void onDodge(LivingEntity self, Entity threat) {
    }

    /** 闪避残影帧数。 */
    default int afterimageFrames() {
        // Defaults: 6 afterimage frames, each lasting 16 ticks and starting at alpha 0.45.
        return 6;
    }

    /** 残影持续 tick。 */
    default int afterimageLifetimeTicks() {
        return 16;
    }

    /** 残影起始 alpha（0..1）。 */
    default float afterimageStartAlpha() {
        return 0.45f;
    }
}
