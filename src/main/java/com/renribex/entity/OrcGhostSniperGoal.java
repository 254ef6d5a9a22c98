/*
 * Drives the ghost's long aimed shot. Once the current target has more than 21 health and is in
 * range, the goal locks it and turns the ghost toward it every tick. After 45 ticks it fires a
 * sniper bullet and releases. Its state goes out through the ghost's synced aiming flag and target
 * id, which make the normal ranged goal stand down. It will not start while a pistol aim is in
 * progress, but a reload does not block it.
 */
package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.ModSounds;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * OrcGhost 专属狙击 Goal。
 * - 仅在目标血量高于 21 且处于射程内时启动。
 * - 锁定目标后进入 45 tick 瞄准期，期间持续注视目标。
 * - 瞄准结束时发射一枚 OrcGhostSniperBulletEntity，射向目标轴心高度。
 */
public class OrcGhostSniperGoal extends Goal {

    /**
     * Health must be strictly above 21, so a target at exactly 21 is left to the pistol.
     */
    private static final float HP_THRESHOLD = 21.0f;
    private static final int AIM_TICKS = 45;
    // 冷却为 0：狙击无射击间隔
    private static final int COOLDOWN_TICKS = 0;

    private final OrcGhostEntity ghost;
    private final double range;
    /**
     * Set in start and cleared in stop, so its staleness is limited to a single goal run.
     */
    private LivingEntity target;
    private int aimTicks = 0;
    /**
     * This stays at zero while COOLDOWN_TICKS is 0, so the cooldown branches in canUse and tick do
     * not trigger.
     */
    private int cooldown = 0;

    /**
     * With no flags, the goal selector never blocks this goal against movement or look goals, and
     * it never blocks them.
     */
    public OrcGhostSniperGoal(OrcGhostEntity ghost, double range) {
        this.ghost = ghost;
        this.range = range;
        // 不占用任何 flag
        this.setFlags(EnumSet.noneOf(Flag.class));
    }

    @Override
    public boolean canUse() {
        if (cooldown > 0) return false;
        // 普通射击瞄准期互斥，不再触发狙击
        if (ghost.isNormalAiming()) return false;
        LivingEntity t = ghost.getTarget();
        if (t == null || !t.isAlive()) return false;
        if (t.getHealth() <= HP_THRESHOLD) return false;
        // Uses straight-line distance against the 40-block range passed in by the ghost.
        if (ghost.distanceTo(t) > range) return false;
        return true;
    }

    /** 目标失效、切换、血量过低或超出射程时放手。 */
    @Override
    public boolean canContinueToUse() {
        if (target == null || !target.isAlive()) return false;
        // A target switch ends the run; the ghost's setTarget has already cleared the synced
        // flags.
        if (ghost.getTarget() != target) return false;
        if (target.getHealth() <= HP_THRESHOLD) return false;
        if (ghost.distanceTo(target) > range) return false;
        // Returns false once aimTicks reaches 45, after tick has fired and reset.
        return aimTicks < AIM_TICKS;
    }

    /** 锁定当前目标并开始瞄准。 */
    @Override
    public void start() {
        target = ghost.getTarget();
        aimTicks = 0;
        ghost.setAiming(true);
        // The target is non-null here because canUse has just confirmed getTarget.
        ghost.setSniperTargetId(target.getId());
    }

    @Override
    public void stop() {
        ghost.setAiming(false);
        ghost.setSniperTargetId(-1);
        target = null;
        aimTicks = 0;
        // 无论射击还是中断，都重置冷却
        if (cooldown == 0) cooldown = COOLDOWN_TICKS;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticking every game tick makes AIM_TICKS a real 45-tick delay.
        return true;
    }

    @Override
    public void tick() {
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        LivingEntity t = target != null ? target : ghost.getTarget();
        if (t == null || !t.isAlive()) return;

        aimTicks++;
        ghost.getLookControl().setLookAt(t, 30f, 30f);

        // The shot leaves on the 45th tick; stop then clears the flags and lock.
        if (aimTicks >= AIM_TICKS) {
            fireSniperShot(t);
            stop();
        }
    }

    /** 发射狙击子弹：射入目标轴心高度（bbHeight * 0.5）。 */
    private void fireSniperShot(LivingEntity t) {
        if (ghost.level().isClientSide) return;
        if (!(ghost.level() instanceof ServerLevel sl)) return;

        Vec3 from = new Vec3(ghost.getX(), ghost.getY() + ghost.getBbHeight() * 0.6, ghost.getZ());
        // 目标轴心高度 — 狙击子弹专属瞄准点
        Vec3 aim = new Vec3(t.getX() - from.x,
                t.getY() + t.getBbHeight() * 0.5 - from.y,
                t.getZ() - from.z);

        // 含 pitch 的 3D 方向，由 yaw/pitch 重新构造
        Vec3 dir = aim.normalize();
        if (dir.lengthSqr() > 1.0E-6) {
            double hDist = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
            float aimYaw   = (float)(Mth.atan2(-dir.x, dir.z) * (180.0 / Math.PI));
            float aimPitch = (float)(Mth.atan2(dir.y, Math.max(hDist, 1E-6)) * (180.0 / Math.PI));
            float sy = aimYaw * 0.017453292F, sp = aimPitch * 0.017453292F;
            dir = new Vec3(-Mth.sin(sy) * Mth.cos(sp), Mth.sin(sp), Mth.cos(sy) * Mth.cos(sp));
        }

        OrcGhostSniperBulletEntity bullet =
                ModEntities.ORC_GHOST_SNIPER_BULLET.get().create(sl);
        if (bullet != null) {
            bullet.shoot(ghost, from, dir, 0f);
            sl.addFreshEntity(bullet);
        }
        // The sniper's pitch of 0.7–0.85 sits below the pistol's 0.9–1.1, so the two shots sound
        // different.
        ghost.playSound(ModSounds.GHOST_PISTOL_SHOT.get(), 1.0f, 0.7f + ghost.getRandom().nextFloat() * 0.15f);
        ghost.swing(InteractionHand.MAIN_HAND);
        ghost.triggerShootAnim();
    }

    /**
     * True only after the first aim tick and before firing.
     */
    public boolean isAiming() { return target != null && aimTicks > 0 && aimTicks < AIM_TICKS; }
}
