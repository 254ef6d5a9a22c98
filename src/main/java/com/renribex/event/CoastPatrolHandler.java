package com.renribex.event;

import com.renribex.ModEntities;
import com.renribex.entity.OrcWoodenBoatEntity;
import com.renribex.world.OrcTruceData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The Goblin coast patrol. Once the grace period has passed and no truce is active, a check runs
 * every COAST_CHECK_INTERVAL ticks during the day: if some player is near natural water, there is a
 * COAST_TRIGGER_CHANCE roll to land an Orc Wooden Boat there carrying a Goblin Captain and 4 Orc
 * Sailors. Boat and crew are tagged with a patrol owner and a despawn deadline; a sweep removes them
 * once the deadline passes, the owner is gone, dead, in another dimension, or too far away.
 */
@EventBusSubscriber(modid = "renribex")
public class CoastPatrolHandler {

    // 4 minutes.
    private static final long PATROL_DURATION = 4_800L;
    // Horizontal distance from the owner beyond which a patrol is removed.
    private static final double PATROL_DESPAWN_RADIUS = 48.0;
    // Days before the very first boat.
    private static final long COAST_GRACE_DAYS = 7L;
    // Minimum days between landings.
    private static final int COAST_GAP_MIN_DAYS = 3;
    /**
     * nextInt(3) gives 0 to 2, so landings are 3 to 5 days apart. A landing on day 10 sets the
     * next eligible day to 13, 14 or 15.
     */
    private static final int COAST_GAP_SPREAD_DAYS = 3;    // + random(0..2) extra days
    private static final double COAST_TRIGGER_CHANCE = 0.40D;
    private static final long COAST_CHECK_INTERVAL = 1_200L; // one roll per minute

    /**
     * This is held in memory only and is not saved with the world. After a restart, the first
     * eligible check rolls right away.
     */
    private static long nextCoastDay = -1L;

    private static final String TAG_PATROL_UNTIL = "orc_coast_patrol_until";
    private static final String TAG_PATROL_PLAYER = "orc_coast_patrol_player";

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;
        long gameTime = server.overworld().getGameTime();
        // The sweep runs once a second, before the truce and grace gates, so existing patrols are
        // still cleaned up during a truce.
        if (gameTime % 20L == 0L) despawnPatrols(server, gameTime);

        // A day is 24000 ticks, so the grace period ends at game tick 168000.
        long worldDay = gameTime / 24_000L;
        // Checks only happen on overworld game ticks that are multiples of 1200.
        if (gameTime % COAST_CHECK_INTERVAL != 0L) return;
        if (OrcTruceData.get(server.overworld()).isTruceActive()) return;
        if (worldDay < COAST_GRACE_DAYS) return;
        if (nextCoastDay < 0L) nextCoastDay = worldDay; // first eligible check: roll immediately
        if (worldDay < nextCoastDay) return;
        long dayTime = server.overworld().getDayTime() % 24_000L;
        // Day time is taken modulo 24000; from 13000 onward counts as night.
        if (dayTime >= 13_000L) return; // daytime only

        // Need a player near natural water first; only then roll the dice.
        ServerPlayer waterPlayer = null;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (playerNearWater(p)) {
                waterPlayer = p;
                break;
            }
        }
        if (waterPlayer == null) return;
        // The first player found near water is the only one considered. A failed roll leaves
        // nextCoastDay unchanged, so the next minute rolls again.
        if (server.overworld().getRandom().nextDouble() >= COAST_TRIGGER_CHANCE) return;
        if (spawnPatrol(waterPlayer)) {
            // The next landing day only moves forward after a successful spawn. A spawn that fails
            // is retried at the next check.
            nextCoastDay = worldDay + COAST_GAP_MIN_DAYS
                    + server.overworld().getRandom().nextInt(COAST_GAP_SPREAD_DAYS);
        }
    }

    /** Random ring candidates around the player; the first natural water surface found wins. */
    private static BlockPos findNearbyWater(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0D;
            // Each candidate is 12 to 36 blocks from the player; up to 20 are tried.
            double dist = 12.0D + level.getRandom().nextDouble() * 24.0D;
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            BlockPos waterPos = SpeedboatPatrolHandler.findWaterSurface(
                    level, x, z, (int) Math.floor(player.getY()));
            if (waterPos != null && SpeedboatPatrolHandler.isNaturalWater(level, waterPos)) {
                return waterPos;
            }
        }
        return null;
    }

    private static boolean playerNearWater(ServerPlayer player) {
        return findNearbyWater(player) != null;
    }

    /** Spawns a boat and crew on natural water near the player. */
    public static boolean spawnPatrol(ServerPlayer player) {
        // The search is random, so this can land somewhere other than the spot that passed
        // playerNearWater, or find nothing at all.
        BlockPos water = findNearbyWater(player);
        if (water == null) return false;
        return spawnPatrolAt(player, water);
    }

    /**
     * Places the boat just above the given water position and mounts the whole crew on it. Fails if
     * a patrol is already present nearby or no crew could be created.
     */
    public static boolean spawnPatrolAt(ServerPlayer player, BlockPos water) {
        ServerLevel level = player.serverLevel();
        // The boat is centred on the block, one block above the water surface.
        double cx = water.getX() + 0.5D, cz = water.getZ() + 0.5D, cy = water.getY() + 1.0D;
        // Only one live patrol per area.
        if (!level.getEntitiesOfClass(Mob.class, new AABB(
                        cx - 32, cy - 8, cz - 32, cx + 32, cy + 8, cz + 32),
                m -> m.getPersistentData().contains(TAG_PATROL_UNTIL)).isEmpty()) {
            return false;
        }
        long until = level.getGameTime() + PATROL_DURATION;
        UUID playerId = player.getUUID();
        OrcWoodenBoatEntity boat = ModEntities.ORC_WOODEN_BOAT.get().create(level);
        if (boat == null) return false;
        // Slight downward nudge so the hull sits in the water.
        boat.moveTo(cx, cy - 0.3D, cz, level.getRandom().nextFloat() * 360.0F, 0.0F);
        CompoundTag boatTag = boat.getPersistentData();
        boatTag.putLong(TAG_PATROL_UNTIL, until);
        boatTag.putUUID(TAG_PATROL_PLAYER, playerId);
        // The boat is already in the level at this point, so it must be discarded when no crew can
        // be created.
        level.addFreshEntity(boat);

        List<Mob> crew = new ArrayList<>();
        Mob captain = ModEntities.GOBLIN_CAPTAIN.get().create(level);
        if (captain != null) crew.add(captain);
        for (int i = 0; i < 4; i++) {
            Mob sailor = ModEntities.ORC_SAILOR.get().create(level);
            if (sailor != null) crew.add(sailor);
        }
        if (crew.isEmpty()) {
            boat.remove(Entity.RemovalReason.DISCARDED);
            return false;
        }
        for (Mob mob : crew) {
            CompoundTag tag = mob.getPersistentData();
            tag.putLong(TAG_PATROL_UNTIL, until);
            tag.putUUID(TAG_PATROL_PLAYER, playerId);
            // Each crew member is mounted before it is added to the level, so it appears already
            // seated.
            mob.startRiding(boat);
            level.addFreshEntity(mob);
        }
        player.displayClientMessage(Component.translatable("message.renribex.coast.landed")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC), false);
        return true;
    }

    /** Runs every second: removes patrol entities past their deadline, or whose owner is missing,
     *  dead, in another dimension, or beyond PATROL_DESPAWN_RADIUS. */
    private static void despawnPatrols(MinecraftServer server, long gameTime) {
        for (ServerLevel level : server.getAllLevels()) {
            List<Mob> toRemove = new ArrayList<>();
            // Removal waits until the scan of this level ends, so the entity collection is not
            // changed while it is being read.
            for (Entity e : level.getAllEntities()) {
                if (!(e instanceof Mob mob)) continue;
                CompoundTag tag = mob.getPersistentData();
                if (!tag.contains(TAG_PATROL_UNTIL)) continue;
                long until = tag.getLong(TAG_PATROL_UNTIL);
                // spawnPatrolAt always writes both tags together, so an entity with a deadline
                // also has an owner.
                UUID ownerId = tag.getUUID(TAG_PATROL_PLAYER);
                ServerPlayer owner = server.getPlayerList().getPlayer(ownerId);
                // The comparison is strict, so an entity survives through its deadline tick and is
                // removed on the next sweep.
                boolean remove = gameTime > until;
                if (owner == null || !owner.isAlive()) {
                    remove = true;
                } else if (owner.serverLevel() != level) {
                    remove = true;
                } else {
                    double dx = owner.getX() - mob.getX();
                    double dz = owner.getZ() - mob.getZ();
                    // Only horizontal distance counts; 48 squared is 2304. Height differences
                    // never cause removal.
                    if (dx * dx + dz * dz > PATROL_DESPAWN_RADIUS * PATROL_DESPAWN_RADIUS) {
                        remove = true;
                    }
                }
                if (remove) toRemove.add(mob);
            }
            for (Mob mob : toRemove) mob.remove(Entity.RemovalReason.DISCARDED);
        }
    }
}
