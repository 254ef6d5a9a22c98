/*
 * A sidestep goal for melee orcs. canUse works only for MeleeOrcMob with dodging enabled, and
 * checks the mobility cooldown and a reroll block kept in the entity's persistent data. It then
 * looks first for an incoming projectile and, failing that, for an entity aiming at the mob, asks
 * shouldDodge and rolls dodgeChance. It stores the chosen threat and whether it was an aimer in
 * fields that start and tick read. start picks a side from the threat's motion, turns
 * dodgeDistance over dodgeSpeed into a duration, stops pathing and spends the mobility cooldown.
 * tick then drives sideways input until that duration ends, and stop clears the input and the
 * threat.
 */
package com.renribex.entity;

import com.renribex.util.AimingThreat;
import com.renribex.util.ProjectileThreat;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * 兽人近战闪避 Goal。
 *
 * 触发条件（均需 mobility cooldown 就绪，或 {@code dodgeWhileCooling()=true}）：
 *   A. 飞行物路径（{@link ProjectileThreat}）：检测到来袭投射物。
 *   B. 瞄准预判路径（{@link AimingThreat}）：没有来袭投射物且
 *      {@code predictAim()=true} 时，检测正在瞄准自己的实体。
 *
 * 触发流程：
 *   1. canUse 先查 A，再查 B；通过 {@link MeleeOrcMob#shouldDodge} 二次确认，
 *      再按 dodgeChance 掷骰，失败时短暂阻止重掷。
 *   2. start 按威胁运动方向选择侧移方向，并调用 {@link MeleeOrcMob#onDodge}。
 */
public class OrcDodgeGoal extends Goal {

    /** 每帧都扫（每 tick 重新评估威胁位姿）。 */
    private static final int SCAN_INTERVAL = 1;

    /** 概率 reroll 失败时的空档（避免被概率"卡死"在失败态）。 */
    private static final int REROLL_BLOCK_TICKS = 6;

    /**
     * Holds the game time up to which rolls are blocked. It is kept on the entity, not in the
     * goal, and a missing key reads as 0, so a new mob is never blocked.
     */
    private static final String NBT_REROLL_BLOCK = "renribex_dodge_reroll_block";

    /** 闪避最小持续 tick，避免每 tick 决定切换方向。 */
    private static final int MIN_STRAFE_TICKS = 3;

    private final OrcBaseEntity mob;
    private int strafeDirection; // 侧移方向：1 或 -1
    private int strafeTicks;     // 已执行的侧移 tick
    /**
     * Total strafe length in ticks, from computeStrafeTicks; it is fixed in start and compared
     * with strafeTicks.
     */
    private int strafeDuration;
    @Nullable
    private Entity threat;

    /** 由上次 canUse 设置：threat 是瞄准者（true）还是投射物（false）。 */
    private boolean aimedAtMe;
    private int askCount;

    public OrcDodgeGoal(OrcBaseEntity mob) {
        this.mob = mob;
    }

    @Override
    public boolean canContinueToUse() {
        // The dodge ends when its ticks run out, the mob dies or the mob mounts something.
        return strafeTicks < strafeDuration && mob.isAlive() && !mob.isPassenger();
    }

    @Override
    public boolean canUse() {
        // A mob that is not a MeleeOrcMob never dodges, which is also what lets start and tick
        // cast mob.
        if (!(mob instanceof MeleeOrcMob melee)) return false;
        if (!melee.hasDodge()) return false;
        if (mob.isPassenger() || mob.isDeadOrDying() || mob.isNoAi()) return false;

        long now = mob.level().getGameTime();

        // 冷却中且不允许冷却期闪避时不触发
        boolean ready = mob.mobilityReady(melee.dodgeCooldownTicks());
        // With the cooldown still running, only mobs whose dodgeWhileCooling returns true go on.
        if (!ready && !melee.dodgeWhileCooling()) return false;
        // 概率重抛失败后短暂空档
        if (now < rerollBlockedUntil()) return false;
        askCount++;
        // A chance of 0 or less returns before any scanning work.
        if (melee.dodgeChance() <= 0) return false;

        // 策略 A：飞行物路径
        Projectile incoming = ProjectileThreat.findIncoming(mob, melee.dodgeDetectRadius());
        // An incoming projectile always takes precedence; the aim check runs only when there is
        // none.
        if (incoming == null) {
            // 策略 B：瞄准预判路径
            if (!melee.predictAim()) return false;
            LivingEntity shooter = AimingThreat.findAiming(mob, melee.aimDetectRadius());
            if (shooter == null) return false;
            if (!melee.shouldDodge(mob, shooter)) return false;
            // nextDouble lies in [0,1). With a chance of 0.3, 30% of rolls pass; a chance of 1 or
            // more always passes.
            if (mob.getRandom().nextDouble() >= melee.dodgeChance()) {
                markRerollBlocked(now);
                return false;
            }
            threat = shooter;
            aimedAtMe = true;
            return true;
        }

        if (!melee.shouldDodge(mob, incoming)) return false;
        if (mob.getRandom().nextDouble() >= melee.dodgeChance()) {
            markRerollBlocked(now);
            return false;
        }
        threat = incoming;
        aimedAtMe = false;
        return true;
    }

    @Override
    public void start() {
        // canUse returns true only for a MeleeOrcMob, so this cast holds whenever start runs.
        MeleeOrcMob melee = (MeleeOrcMob) mob;
        // 判断闪避方向
        strafeDirection = pickStrafeDirection(melee);
        strafeTicks = 0;
        // This must follow the direction choice, because both read the threat set by canUse.
        strafeDuration = computeStrafeTicks(melee.dodgeDistance(), melee.dodgeSpeed());
        // 停掉手头路径寻路，让 MoveControl 接管 strafe
        mob.getNavigation().stop();
        // 消耗机动 CD
        mob.markMobilityUsed(mob.level().getGameTime());
        // threat is the projectile or aimer chosen by the last successful canUse.
        melee.onDodge(mob, threat);
        mob.triggerAfterimage();
    }

    @Override
    public void stop() {
        strafeTicks = 0;
        threat = null;
        aimedAtMe = false;
        // Zeroing the inputs stops the sideways motion that would otherwise linger after the goal
        // ends.
        stopStrafe();
    }

    @Override
    public void tick() {
        MeleeOrcMob melee = (MeleeOrcMob) mob;

        // 侧移方向在闪避期内恒定，避免抖动。
        if (strafeTicks >= strafeDuration) {
            stopStrafe();
            return;
        }
        strafeTicks++;

        // Navigation is stopped every tick so that path following cannot override the strafe
        // input.
        mob.getNavigation().stop();
        // dodgeSpeed is treated as blocks per second. A speed of 8 gives 0.4 per tick; the input
        // amplitude is clamped to the range 0.05 to 1.6.
        double perTick = melee.dodgeSpeed() / 20.0;
        float amp = (float) Mth.clamp(perTick, 0.05, 1.6);

        // 真正横向 strafe：仅身体侧向位移，不靠跳。
        // strafeDirection 决定左右；dodgeSpeed() 控制位移速度，
        // dodgeDistance() 决定闪避持续时间。两者通过 strafeDuration 解耦。
        // setZza(0) 显式清掉前后分量。
        mob.setXxa(amp * strafeDirection);
        // xxa is the sideways movement input, so its sign picks left or right.
        mob.setZza(0f);
        mob.setSpeed((float) perTick);

        // 起始 tick 一次性音效：躲瞄准者与躲投射物的音调不同。
        if (strafeTicks == 1) {
            float pitch = aimedAtMe
                    ? 1.35f + mob.getRandom().nextFloat() * 0.25f
                    : 1.6f + mob.getRandom().nextFloat() * 0.3f;
            mob.level().playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                    SoundEvents.PHANTOM_FLAP, SoundSource.HOSTILE, 0.35f, pitch);
        }
    }

    private void stopStrafe() {
        mob.setXxa(0);
        mob.setZza(0);
    }

    /**
     * 根据威胁运动方向选侧移方向：
     * 用威胁的上一帧/当前帧位移（motion）作为"威胁前进方向"，
     * 与兽人相对威胁的向量做叉积——结果为正 → dir=-1；为负 → dir=1。
     *
     * 威胁静止或兽人正处于威胁运动线上时随机选方向。
     */
    private int pickStrafeDirection(MeleeOrcMob melee) {
        Entity t = threat;
        if (t == null) return mob.getRandom().nextBoolean() ? 1 : -1;

        // motion 用 position vs last-tick position，不依赖 deltaMovement
        Vec3 motion = t.position().subtract(new Vec3(t.xo, t.yo, t.zo));
        double mx = motion.x;
        double mz = motion.z;
        // A squared length below 1e-6 means under 0.001 blocks per tick, which counts as standing
        // still.
        if (mx * mx + mz * mz < 1.0e-6) {
            // 威胁静止（或运动可忽略）：随机方向
            double sx = mob.getX() - t.getX();
            double sz = mob.getZ() - t.getZ();
            if (sx * sx + sz * sz < 1.0e-6) {
                return mob.getRandom().nextBoolean() ? 1 : -1;
            }
            return mob.getRandom().nextBoolean() ? 1 : -1;
        }

        // 兽人相对威胁位置（threat → mob）
        double rx = mob.getX() - t.getX();
        double rz = mob.getZ() - t.getZ();

        // cross = motion × relMob (Y 分量)：
        //   cross > 0 → dir=-1
        //   cross < 0 → dir=1
        //   cross ≈ 0 → 在威胁正前或正后方：随机方向
        double cross = mx * rz - mz * rx;
        if (Math.abs(cross) < 1.0e-6) {
            return mob.getRandom().nextBoolean() ? 1 : -1;
        }
        return cross > 0 ? -1 : 1;
    }

    /** 把 strafe 距离按速度换算成持续 tick，限制在 MIN_STRAFE_TICKS ~ 20 */
    private static int computeStrafeTicks(double distance, double speed) {
        if (speed <= 0) return MIN_STRAFE_TICKS;
        // A distance of 3 at speed 10 gives 0.3 s, which is 6 ticks; a distance of 4 at speed 2
        // gives 40 ticks, clamped to 20.
        int ticks = (int) Math.round((distance / speed) * 20.0);
        return Mth.clamp(ticks, MIN_STRAFE_TICKS, 20);
    }

    private long rerollBlockedUntil() {
        return mob.getPersistentData().getLong(NBT_REROLL_BLOCK);
    }

    private void markRerollBlocked(long gameTime) {
        mob.getPersistentData().putLong(NBT_REROLL_BLOCK, gameTime + REROLL_BLOCK_TICKS);
    }
}
