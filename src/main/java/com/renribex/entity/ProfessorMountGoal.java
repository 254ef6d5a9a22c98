package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.world.ProfessorFlagData;
import com.renribex.world.ProfessorGlobalData;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Makes a unit on foot walk to a free {@link ProfessorRavagerEntity} within
 * {@value #SEARCH_RADIUS} blocks and ride it.
 * <ul>
 *   <li>{@link #canUse()} checks every {@value #SCAN_INTERVAL_TICKS} ticks for
 *       a free Ravager nearby.
 *   <li>{@link #mountOrSummon(Mob)} mounts the nearest free Ravager at once,
 *       or spawns a fresh one next to the unit if none is in range.
 * </ul>
 */
public class ProfessorMountGoal extends Goal {
    /**
     * inflate grows the box by this much on every side, so corner candidates can be about 41.6
     * blocks away (24 * sqrt 3). The nearest is still chosen by true distance.
     */
    private static final double SEARCH_RADIUS = 24.0D;
    private static final double REACH_DISTANCE = 2.5D;
    private static final int SCAN_INTERVAL_TICKS = 10;
    private static final double WALK_SPEED = 1.2D;

    public static final String TAG_MOUNT_RESOLVED = "renribex_mount_resolved";

    private final Mob rider;
    private ProfessorRavagerEntity mount;

    public ProfessorMountGoal(Mob rider) {
        this.rider = rider;
        // Only MOVE is claimed, so look goals can run at the same time.
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    /** Find the nearest free Professor Ravager around a mob. */
    @Nullable
    public static ProfessorRavagerEntity findFreeRavager(Mob rider) {
        // This excludes the rider itself, Ravagers already carrying someone, and Ravagers that are
        // riding something.
        List<ProfessorRavagerEntity> list = rider.level().getEntitiesOfClass(
            ProfessorRavagerEntity.class,
            rider.getBoundingBox().inflate(SEARCH_RADIUS),
            candidate -> candidate != rider
                && candidate.isAlive()
                && !candidate.isVehicle()
                && !candidate.isPassenger());
        ProfessorRavagerEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (ProfessorRavagerEntity r : list) {
            double d = r.distanceToSqr(rider);
            if (d < bestDist) { bestDist = d; best = r; }
        }
        return best;
    }

    @Override
    public boolean canUse() {
        if (rider.level().isClientSide) return false;
        if (rider.isPassenger()) return false; // already mounted: nothing to do
        // The entity query runs on one tick in ten.
        if (((rider.tickCount + rider.getId()) % SCAN_INTERVAL_TICKS) != 0) return false;
        return findFreeRavager(rider) != null;
    }

    @Override
    public boolean canContinueToUse() {
        // The goal ends once the mount is taken, dies or the rider sits, or once the path has
        // stopped and the mount is 24 or more blocks away.
        return mount != null && mount.isAlive() && !mount.isVehicle()
            && !rider.isPassenger()
            && (rider.getNavigation().isInProgress() || rider.distanceToSqr(mount) < (SEARCH_RADIUS * SEARCH_RADIUS));
    }

    @Override
    public void start() {
        // The search is repeated because the Ravager seen in canUse may have been taken since
        // then.
        mount = findFreeRavager(rider);
        if (mount != null) {
            rider.getNavigation().moveTo(mount, WALK_SPEED);
        }
    }

    @Override
    public void tick() {
        if (mount == null || !mount.isAlive()) return;
        if (rider.distanceToSqr(mount) <= REACH_DISTANCE * REACH_DISTANCE) {
            rideOn(mount);
        } else {
            // Re-aim every tick in case the mount moved.
            rider.getNavigation().moveTo(mount, WALK_SPEED);
        }
    }

    @Override
    public void stop() {
        mount = null;
    }

    private void rideOn(ProfessorRavagerEntity ravager) {
        // force = true skips the vehicle's own passenger checks.
        if (rider.startRiding(ravager, true)) {
            // Drop the walking path so we don't keep pathing.
            rider.getNavigation().stop();
        }
    }

    /**
     * Finds an existing free Ravager, else spawns one, and makes the unit
     * ride it. Returns false only if no Ravager could be found or spawned;
     * on the client or when already riding it returns true without doing
     * anything.
     */
    public static boolean mountOrSummon(Mob rider) {
        // Returns true so callers treat the client side and an already mounted unit as done.
        if (rider.level().isClientSide || rider.isPassenger()) return true;
        ProfessorRavagerEntity ravager = findFreeRavager(rider);
        if (ravager == null) {
            ravager = spawnRavagerFor(rider);
            if (ravager == null) return false;
        }
        rider.startRiding(ravager, true);
        rider.getNavigation().stop();
        return true;
    }

    @Nullable
    private static ProfessorRavagerEntity spawnRavagerFor(Mob rider) {
        if (!(rider.level() instanceof ServerLevel serverLevel)) return null;
        var type = ModEntities.PROFESSOR_RAVAGER.get();
        ProfessorRavagerEntity ravager = type.create(serverLevel);
        if (ravager == null) return null;
        // Place on a free spot about two blocks from the rider, falling back
        // to the rider's own position.
        placeNear(serverLevel, rider, ravager);
        // Only faction units pass on their Professor id and home village. Other riders leave the
        // new Ravager without them.
        if (rider instanceof ProfessorFactionMob pf) {
            ravager.setProfessorId(pf.getProfessorId());
            ravager.setHomeVillage(pf.getHomeVillage());
        }
        // Carry the base armour bonus over through the entity's persistent data.
        int bonus = ProfessorFlagData.get(serverLevel).baseArmorBonus;
        if (bonus > 0) {
            ravager.getPersistentData().putInt("renribex_armor_bonus", bonus);
        }
        // The roster is bumped only after the Ravager is added. A type with no roster key is not
        // counted.
        serverLevel.addFreshEntity(ravager);
        // Count the new Ravager in the roster.
        String key = ProfessorFactionMob.rosterKey(ravager.getType());
        if (key != null) ProfessorGlobalData.get(serverLevel).rosterChange(key, 1);
        return ravager;
    }

    private static void placeNear(ServerLevel serverLevel, Mob rider, ProfessorRavagerEntity ravager) {
        BlockPos base = rider.blockPosition();
        // Up to 12 random spots on a ring of radius 2 at the rider's Y. Rounding makes each offset
        // -2..2. For example, an angle of 45 degrees gives 1.41, which rounds to (1, 0, 1).
        for (int i = 1; i <= 12; i++) {
            double angle = serverLevel.random.nextDouble() * Math.PI * 2.0D;
            BlockPos p = base.offset((int) Math.round(Math.cos(angle) * 2.0D), 0, (int) Math.round(Math.sin(angle) * 2.0D));
            // The Ravager is moved first because noCollision tests its current bounding box.
            ravager.moveTo(p.getX() + 0.5D, p.getY(), p.getZ() + 0.5D, rider.getYRot(), 0.0F);
            if (serverLevel.noCollision(ravager)) return;
        }
        // If all tries collide, it goes on the rider's own spot even though that spot is occupied.
        ravager.moveTo(rider.getX(), rider.getY(), rider.getZ(), rider.getYRot(), 0.0F);
    }
}
