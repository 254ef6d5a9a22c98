/*
 * Makes an orc walk to the nearest riderless pig or horse within 32 blocks and mount it. canUse
 * polls every fifth tick; start searches again and keeps the result. tick re-paths toward the
 * mount every tick until within 2 blocks, then rides it and switches off the mount's AI. The goal
 * stops once the orc is a passenger, the mount dies, or the mount is 32 blocks or more away while
 * navigation has finished.
 */
package com.renribex.entity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

/**
 * 兽人骑乘 AI：在附近 32 格范围内找最近的无乘客的猪/马类坐骑，
 * 走到其 2 格以内后 startRiding。
 */
public class OrcMountGoal extends Goal {
    private static final double SEARCH_RADIUS = 32.0D;
    private static final double MOUNT_DISTANCE = 2.0D;
    private static final int MAX_RIDERS = 1;

    private final OrcBaseEntity orc;
    private Mob mount;

    public OrcMountGoal(OrcBaseEntity orc) {
        this.orc = orc;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    /**
     * Linear scan for the smallest squared distance; on a tie the first candidate is kept, and an
     * empty list gives null.
     */
    private Mob findMount() {
        List<Mob> candidates = orc.level().getEntitiesOfClass(
                Mob.class,
                orc.getBoundingBox().inflate(SEARCH_RADIUS),
                m -> (m instanceof Pig || m instanceof AbstractHorse)
                        && m.isAlive()
                        && m.getPassengers().size() < MAX_RIDERS
        );
        Mob best = null;
        double bestDist = Double.MAX_VALUE;
        for (Mob m : candidates) {
            double d = m.distanceToSqr(orc);
            if (d < bestDist) {
                bestDist = d;
                best = m;
            }
        }
        return best;
    }

    @Override
    public boolean canUse() {
        if (orc.isPassenger()) return false;
        // Throttles the entity search to one tick in five.
        if (orc.tickCount % 5 != 0) return false;
        return findMount() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return mount != null
                && mount.isAlive()
                && !orc.isPassenger()
                // 要么还在寻路途中，要么坐骑仍在 32 格以内
                && (orc.getNavigation().isInProgress() || orc.distanceToSqr(mount) < SEARCH_RADIUS * SEARCH_RADIUS);
    }

    @Override
    public void start() {
        // The target is searched again here because canUse does not store it, so it may differ
        // from the one canUse found.
        mount = findMount();
        if (mount != null) {
            orc.getNavigation().moveTo(mount, 1.2D);
        }
    }

    @Override
    public void tick() {
        if (mount == null || !mount.isAlive()) return;
        // Squared distances are compared, so mounting starts inside 4, which is 2 blocks.
        if (orc.distanceToSqr(mount) < MOUNT_DISTANCE * MOUNT_DISTANCE) {
            // Forced riding; the mount's AI is turned off only if riding succeeded.
            if (orc.startRiding(mount, true)) {
                // 只让兽人控制移动
                mount.setNoAi(true);
            }
        } else {
            orc.getNavigation().moveTo(mount, 1.2D);
        }
    }
}
