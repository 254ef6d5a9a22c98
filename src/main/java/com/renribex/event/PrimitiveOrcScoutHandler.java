/*
 * Spawns a short-lived orc patrol near eligible players every few in-game days, then removes it
 * again. The server tick handler calls despawnScouts every 20 ticks across all levels. Once per
 * day, when overworld day time is exactly 3000, it calls scoutCheck, which is gated by truce
 * state, a seven-day grace period and the static nextScoutDay. For each eligible player,
 * spawnScout picks a spot using isFarFromSettlement, findStandingY/isSpawnable and HomeGuard, then
 * writes an expiry tick and the owner UUID into each spawned mob's persistent data. despawnScouts
 * reads those same two tags. nextScoutDay lives only in memory and is reset on server stop, so
 * after a restart the first check past the grace period passes at once.
 */
package com.renribex.event;

import com.renribex.ModEntities;
import com.renribex.config.OrcConfig;
import com.renribex.world.HomeGuard;
import com.renribex.world.OrcTruceData;
import com.renribex.world.ProfessorTerritory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "renribex")
public class PrimitiveOrcScoutHandler {

    private static final long DAY_TICKS = 24000L;
    /**
     * Compared by equality with day time modulo 24000, so the scout check runs on a single tick
     * per day; a jump in day time that passes over 3000 skips that day's check.
     */
    private static final long SCOUT_TICK = 3000L;           // morning
    private static final int SCOUT_GAP_MIN_DAYS = 3;        // next scout: 3..5 days later
    /**
     * Used as nextInt(3), adding 0 to 2 days, so the gap is 3, 4 or 5 days.
     */
    private static final int SCOUT_GAP_SPREAD_DAYS = 3;
    private static final long SCOUT_GRACE_DAYS = 7;
    /**
     * 9600 ticks at 20 ticks per second is 8 minutes; stored as an absolute expiry tick on each
     * spawned mob.
     */
    private static final long SCOUT_DURATION = 9600L;       // ~8 min scout duration
    private static final String SCOUT_UNTIL_TAG = "orc_scout_until";
    private static final String SCOUT_OWNER_TAG = "orc_scout_owner";

    /**
     * Used three ways: as the radius around player respawn points, as the buffer for professor
     * territory, and as the HomeGuard clearance at the chosen spot.
     */
    private static final double SCOUT_SETTLEMENT_CLEARANCE = 64.0; // blocks from any player bed / own base
    private static final int SCOUT_PLACEMENT_TRIES = 12;

    private static final double MIN_PLAYER_Y = 30.0;

    private static final double MAX_PLAYER_Y = 100.0;

    private static final long SCOUT_DESPAWN_INTERVAL = 20L;

    private static final int ARENA_RADIUS = 3;

    /**
     * The arena box is 7x7x4 = 196 blocks, so at least 87 of them must be air (86.24 rounded up).
     */
    private static final double OPEN_AIR_RATIO = 0.44;

    /**
     * -1 means unset; scoutCheck replaces it with the current day, so the first check after a
     * reset is allowed.
     */
    private static long nextScoutDay = -1;

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clears the schedule so a later server started in the same process does not inherit the
        // previous world's next scout day.
        nextScoutDay = -1;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;
        ServerLevel overworld = server.overworld();
        long gameTime = overworld.getGameTime();

        // Despawn scouts periodically (offline/dead/distance)
        if (gameTime % SCOUT_DESPAWN_INTERVAL == 0) despawnScouts(server, gameTime);

        // getDayTime keeps counting past 24000, so the modulo gives the time within the current
        // day.
        long dayTime = overworld.getDayTime() % DAY_TICKS;
        if (dayTime != SCOUT_TICK) return;
        scoutCheck(server, overworld, gameTime);
    }

    private static void scoutCheck(MinecraftServer server, ServerLevel overworld, long gameTime) {
        if (OrcTruceData.get(overworld).isTruceActive()) return;
        // Day number comes from game time rather than day time, so time-setting commands do not
        // move the grace period or the schedule; day 7 starts at tick 168000.
        long worldDay = gameTime / DAY_TICKS;
        if (worldDay < SCOUT_GRACE_DAYS) return;   // grace first week
        if (nextScoutDay < 0) nextScoutDay = worldDay;
        if (worldDay < nextScoutDay) return;

        int spawned = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Each player is checked in their own level, so players in any allowed dimension can
            // get a scout even though the timing follows the overworld clock.
            if (!OrcConfig.isDimensionAllowed(player.serverLevel().dimension().location())) continue;
            double py = player.getY();
            // These are absolute Y bounds, applied the same way in every dimension.
            if (py < MIN_PLAYER_Y || py > MAX_PLAYER_Y) continue;   // underground / high altitude
            if (!hasOpenArena(player)) continue;                    // open terrain required
            spawnScout(player);
            spawned++;
        }
        // Counts players handed to spawnScout, even when spawnScout returns without spawning. When
        // the count is zero, nextScoutDay is left unchanged and the next morning tries again.
        if (spawned > 0) {
            // For example, on day 10 the next scout day becomes 13, 14 or 15.
            nextScoutDay = worldDay + SCOUT_GAP_MIN_DAYS
                + overworld.getRandom().nextInt(SCOUT_GAP_SPREAD_DAYS);
        }
    }

    /** Spawns a tactical scout near a player, far from settlements and outside home areas. */
    private static void spawnScout(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        UUID pid = player.getUUID();
        // A scout is already active for this player
        boolean hasScout = !level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(64.0),
            m -> m.getPersistentData().contains(SCOUT_UNTIL_TAG)
                && pid.equals(m.getPersistentData().getUUID(SCOUT_OWNER_TAG))).isEmpty();
        // Only one patrol per player is allowed within a 64-block box around them; mobs without
        // the owner tag do not count toward this.
        if (hasScout) return;

        // Far from settlements + outside home areas
        double cx = 0, cy = 0, cz = 0;
        boolean foundSpot = false;
        // Each try picks a random point on a ring around the player. The first point that passes
        // every check is used; if all 12 fail, this player gets nothing today.
        for (int attempt = 0; attempt < SCOUT_PLACEMENT_TRIES; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2;
            // Distance is 24 up to, but not including, 40 blocks from the player.
            double dist = 24 + level.getRandom().nextDouble() * 16;
            double tx = player.getX() + Math.cos(angle) * dist;
            double tz = player.getZ() + Math.sin(angle) * dist;
            if (!isFarFromSettlement(level, tx, tz)) continue;
            // The ground search starts at the player's own height, so only ground at or below
            // roughly that level is found.
            double ty = findStandingY(level, tx, player.getY(), tz);
            if (Double.isNaN(ty)) continue;
            if (HomeGuard.isHomeArea(level,
                    BlockPos.containing(tx, ty, tz), SCOUT_SETTLEMENT_CLEARANCE)) continue;
            cx = tx; cy = ty; cz = tz;
            foundSpot = true;
            break;
        }
        if (!foundSpot) return;

        // Scout: TacticalOrc
        Mob scout = ModEntities.TACTICAL_ORC.get().create(level);
        // create may return null, and then nothing spawns and no escorts follow.
        if (scout == null) return;
        scout.moveTo(cx, cy, cz, level.getRandom().nextFloat() * 360f, 0f);
        CompoundTag tag = scout.getPersistentData();
        // Expiry is relative to this level's game time at spawn; despawnScouts compares it with
        // the overworld game time.
        tag.putLong(SCOUT_UNTIL_TAG, level.getGameTime() + SCOUT_DURATION);
        tag.putUUID(SCOUT_OWNER_TAG, player.getUUID());
        level.addFreshEntity(scout);

        // Small patrol escort (4-8, mixed types)
        EntityType<?>[] escortPool = { ModEntities.PRIMITIVE_ORC.get(), ModEntities.PRIMITIVE_ORC_SHOOTER.get(),
            ModEntities.PRIMITIVE_ORC_CANNONEER.get(), ModEntities.PRIMITIVE_ORC_SHAMAN.get(),
            ModEntities.PSIONIC_ORC.get(), ModEntities.TROLL.get() };
        // Gives 4 to 8 attempts. An escort whose spot has no ground is skipped, so fewer may
        // appear.
        int escorts = 4 + level.getRandom().nextInt(5);
        for (int i = 0; i < escorts; i++) {
            double ea = level.getRandom().nextDouble() * Math.PI * 2;
            // Escorts land 2 to 5 blocks from the scout.
            double er = 2.0 + level.getRandom().nextDouble() * 3.0;
            double ex = cx + Math.cos(ea) * er;
            double ez = cz + Math.sin(ea) * er;
            // Starting at cy + 3 makes the first candidate cy + 4, so escorts may stand up to 4
            // blocks above the scout or anywhere lower within the 48-block scan.
            double ey = findStandingY(level, ex, cy + 3, ez);
            if (Double.isNaN(ey)) continue;
            Entity spawnedEscort =
                escortPool[level.getRandom().nextInt(escortPool.length)].create(level);
            // Only Mob instances get the tags and get added, because despawnScouts only looks at
            // Mob entities.
            if (spawnedEscort instanceof Mob escort) {
                escort.moveTo(ex, ey, ez, level.getRandom().nextFloat() * 360f, 0f);
                CompoundTag et = escort.getPersistentData();
                et.putLong(SCOUT_UNTIL_TAG, level.getGameTime() + SCOUT_DURATION);
                et.putUUID(SCOUT_OWNER_TAG, player.getUUID());
                level.addFreshEntity(spawnedEscort);
            }
        }
    }

    private static void despawnScouts(MinecraftServer server, long gameTime) {
        for (ServerLevel level : server.getAllLevels()) {
            List<Mob> toRemove = new ArrayList<>();
            // Matches are collected first and removed after the walk, so the entity collection is
            // not changed while it is being iterated.
            for (Entity e : level.getAllEntities()) {
                if (!(e instanceof Mob mob)) continue;
                CompoundTag tag = mob.getPersistentData();
                if (!tag.contains(SCOUT_UNTIL_TAG)) continue;
                // Each later check can only set remove to true; an expired mob is removed whatever
                // its owner's state.
                boolean remove = gameTime > tag.getLong(SCOUT_UNTIL_TAG);
                // Owner offline, dead, in another level, or >64 blocks -> despawn
                UUID ownerId = tag.getUUID(SCOUT_OWNER_TAG);
                ServerPlayer owner = server.getPlayerList().getPlayer(ownerId);
                if (owner == null || !owner.isAlive()) remove = true;
                else if (owner.serverLevel() != level) remove = true;
                else {
                    double dx = owner.getX() - mob.getX();
                    double dz = owner.getZ() - mob.getZ();
                    // Horizontal distance only, compared squared against 64 * 64 = 4096. If the
                    // owner moves beyond 64 blocks, the whole patrol is removed.
                    if (dx * dx + dz * dz > 64 * 64) remove = true;
                }
                if (remove) toRemove.add(mob);
            }
            // DISCARDED removes the mobs without a death, so they leave no drops from dying.
            for (Mob m : toRemove) m.remove(Entity.RemovalReason.DISCARDED);
        }
    }

    /** Y candidate that will actually hold an entity (valid standing) on level X/Z, else NaN. */
    private static double findStandingY(ServerLevel level, double x, double refY, double z) {
        // Scans up to 48 floor heights downward from floor(refY). Each candidate is one above the
        // floor block being tested. For example, with refY 70.4 the floors 70 down to 23 are
        // tried, and a solid floor at 64 returns 65.0.
        int y0 = Mth.floor(refY);
        // Keeps the floor plus the body and head blocks below the build limit.
        int maxY = level.getMaxBuildHeight() - 3;
        for (int i = 0; i < 48; i++) {
            int gy = y0 - i;
            // Stops at the first height outside the build range instead of skipping it, since all
            // later heights are lower still.
            if (gy < level.getMinBuildHeight() || gy > maxY) break;
            double cand = gy + 1.0;
            if (isSpawnable(level, x, cand, z)) return cand;
        }
        return Double.NaN;
    }

    /** False near professor territory or any player's respawn point. */
    private static boolean isFarFromSettlement(ServerLevel level, double x, double z) {
        // Squared once, so the distance test in the loop needs no square root.
        double clearSqr = SCOUT_SETTLEMENT_CLEARANCE * SCOUT_SETTLEMENT_CLEARANCE;
        // Professor territory buffer zone
        if (ProfessorTerritory.contains(level, x, z, SCOUT_SETTLEMENT_CLEARANCE)) return false;
        // Any player's respawn point (base/bed)
        for (ServerPlayer other : level.getServer().getPlayerList().getPlayers()) {
            BlockPos bed = other.getRespawnPosition();
            // Players with no respawn point, or one in another dimension, do not block the spot.
            if (bed == null || other.getRespawnDimension() != level.dimension()) continue;
            // Measured from the block centre, horizontally only; a bed 63 blocks away still
            // rejects the spot.
            double dx = bed.getX() + 0.5 - x;
            double dz = bed.getZ() + 0.5 - z;
            if (dx * dx + dz * dz < clearSqr) return false;
        }
        return true;
    }

    /** True if an entity can stand: solid floor + 2 air blocks above. */
    private static boolean isSpawnable(ServerLevel level, double x, double y, double z) {
        BlockPos floor = BlockPos.containing(x, y - 1, z);
        BlockState fs = level.getBlockState(floor);
        // The floor must be non-air and solid, so spots over water or on plants are rejected.
        if (fs.isAir() || !fs.isSolid()) return false;
        BlockPos body = BlockPos.containing(x, y, z);
        BlockPos head = BlockPos.containing(x, y + 1, z);
        // Body and head must both be air, so fluids or foliage at either height also reject the
        // spot.
        return level.getBlockState(body).isAir() && level.getBlockState(head).isAir();
    }

    /** True if the area around the player (7x7) is open; not inside a structure. */
    private static boolean hasOpenArena(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // center is one block above the player's feet, so dy -1..2 covers the feet layer up to
        // three blocks above it.
        BlockPos center = player.blockPosition().above(1);
        int air = 0, total = 0;
        for (int dx = -ARENA_RADIUS; dx <= ARENA_RADIUS; dx++) {
            for (int dz = -ARENA_RADIUS; dz <= ARENA_RADIUS; dz++) {
                for (int dy = -1; dy <= 2; dy++) {
                    BlockPos b = center.offset(dx, dy, dz);
                    // total is always 196 here, since the loop bounds are fixed.
                    total++;
                    if (level.getBlockState(b).isAir()) air++;
                }
            }
        }
        return ((double) air / total) >= OPEN_AIR_RATIO; // too enclosed -> reject
    }
}
