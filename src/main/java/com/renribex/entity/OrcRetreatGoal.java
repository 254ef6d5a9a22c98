/*
 * Makes a mob with a living target flee once its health falls below 30% of max, aiming for a point
 * 12 blocks straight away from the target. It replans that point every 15 ticks and heals 3 HP
 * whenever the mob's tick count is a multiple of 20. The goal keeps running until health reaches
 * 60% or the target is gone or dead. start and stop set and clear the persistent
 * "renribex_retreating" flag for other code to read. The MOVE and LOOK flags keep lower-priority
 * goals from steering or turning the mob meanwhile.
 */
package com.renribex.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * 撤退 AI：HP < 30% 时远离目标，重新寻路，每秒恢复 HP。
 */
public class OrcRetreatGoal extends Goal {

    private static final double RETREAT_TRIGGER = 0.30; // 低于30%触发
    /**
     * The gap between the two thresholds gives hysteresis: a mob at 45% health will not start
     * retreating, but one already retreating keeps going until it passes 60%.
     */
    private static final double RETREAT_STOP = 0.60; // 高于60%停止
    private static final double RETREAT_DIST = 12.0; // 撤退 12 格
    private static final double RETREAT_BPS = 6.0; // 撤退速度: 6.0 格/秒
    private static final int HEAL_INTERVAL = 20;
    private static final float RETREAT_HEAL = 3.0f;

    private final net.minecraft.world.entity.PathfinderMob mob;
    private double retreatX, retreatZ;
    private int repathTick = 0;

    public OrcRetreatGoal(net.minecraft.world.entity.PathfinderMob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive()
                && mob.getHealth() / mob.getMaxHealth() < RETREAT_TRIGGER;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive()
                && mob.getHealth() / mob.getMaxHealth() < RETREAT_STOP;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        // Because the counter is reset to 0, the pre-decrement in the first tick yields -1, so a
        // path is computed on that tick.
        repathTick = 0;
        mob.getPersistentData().putBoolean("renribex_retreating", true);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
        mob.getPersistentData().putBoolean("renribex_retreating", false);
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null)
            return;

        if (--repathTick <= 0) {
            repathTick = 15;
            // 计算远离目标的方向
            Vec3 away = new Vec3(
                    mob.getX() - target.getX(),
                    0,
                    mob.getZ() - target.getZ()).normalize();
            retreatX = mob.getX() + away.x * RETREAT_DIST;
            retreatZ = mob.getZ() + away.z * RETREAT_DIST;

            // 格/秒 换算为 格/tick（每秒 20 tick），再除以基础移速得到速度倍率
            double baseSpeed = Math.max(mob.getSpeed(), 0.01);
            // Worked number: 6.0 / 20 = 0.3 blocks per tick, and with the sailor's base speed of
            // 0.35 the multiplier is about 0.857. The Math.max floor keeps a zero speed from
            // dividing by zero.
            double modifier = RETREAT_BPS / 20.0 / baseSpeed;
            mob.getNavigation().moveTo(retreatX, mob.getY(), retreatZ, modifier);
        }

        mob.lookAt(target, 30f, 30f);

        // Healing is keyed to the mob's own tickCount, not to when the goal started, so the first
        // heal can land anywhere from 1 to 20 ticks after start.
        if (mob.tickCount % HEAL_INTERVAL == 0) {
            mob.heal(RETREAT_HEAL);
        }
    }
}
