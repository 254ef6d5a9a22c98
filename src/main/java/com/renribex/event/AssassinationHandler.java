/*
 * Runs a server-side daily chance of sending a team of hostile mobs after each eligible player,
 * then tracks each group until it is killed, expires or is gone. The end-of-tick handler rolls the
 * day's chance against overworld game time and fires the one scheduled moment. Every 20 ticks it
 * also discards expired assassins and prunes groups. Each spawn picks a ring point around the
 * player, settles it on ground, places the team's mobs near it and tags them in persistent data,
 * while the in-memory ACTIVE map ties each player's UUID to live mob references. The death handler
 * takes a tagged mob out of its group and drops the configured reward when a player kills the last
 * one.
 */
package com.renribex.event;

import com.renribex.ModEntities;
import com.renribex.config.AssassinationConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rare orc assassination event.
 *
 * Design:
 *  - Once per in-game day a configurable daily chance is rolled.
 *  - If it succeeds, a random moment within that day is scheduled. At that moment every
 *    player in an allowed dimension without a live assassination gets a random team from
 *    the configured pool spawned near a ground position around them, optionally glowing.
 *  - The assassins are discarded after a configurable time.
 *  - If a player kills the last member of the group, the configured reward drops.
 */
@Mod.EventBusSubscriber(modid = "renribex")
public class AssassinationHandler {

    /**
     * One in-game day in ticks; game time divided by this is the day index, so tick 50000 falls in
     * day 2, which spans ticks 48000 to 71999.
     */
    private static final long DAY_TICKS = 24000L;
    /**
     * Persistent-data keys written onto each spawned assassin: a marker checked on death, the
     * expiry game time read by the despawn sweep, and the targeted player's UUID.
     */
    private static final String TAG_ASSASSIN = "orc_assassin";
    private static final String TAG_ASSASSIN_UNTIL = "orc_assassin_until";
    private static final String TAG_ASSASSIN_OWNER = "orc_assassin_owner";

    /** Tracks one live assassination per player so loot/despawn fire correctly. */
    private static final class Assassination {
        final double cx, cy, cz;
        /**
         * Game time after which the group's mobs are discarded, or Long.MAX_VALUE when despawning
         * is disabled.
         */
        final long until;
        /**
         * An empty list means the group is finished.
         */
        final List<Mob> mobs = new ArrayList<>();
        Assassination(double cx, double cy, double cz, long until) {
            this.cx = cx; this.cy = cy; this.cz = cz; this.until = until;
        }
    }
    /**
     * Holds at most one group per player UUID; triggerForAllPlayers skips players already present.
     * Like the schedule, it lives only in memory.
     */
    private static final Map<UUID, Assassination> ACTIVE = new HashMap<>();
    /**
     * Holds at most one entry per day and is consumed from the front.
     */
    private static final List<Long> SCHEDULED = new ArrayList<>();
    /**
     * -1 forces a roll on the first tick.
     */
    private static long scheduledDay = -1L;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the logic runs once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        ServerLevel overworld = server.overworld();
        long gameTime = overworld.getGameTime();
        // All timing uses overworld game time, so every dimension shares one schedule.
        long day = gameTime / DAY_TICKS;

        // Scheduling — re-roll once per new day
        if (day != scheduledDay) {
            scheduledDay = day;
            SCHEDULED.clear();
            // The > 0.0 check skips the random draw when the chance is zero; with a chance of 0.25
            // about one day in four gets an event.
            if (AssassinationConfig.ENABLED.get()
                    && AssassinationConfig.DAILY_CHANCE.get() > 0.0
                    && overworld.getRandom().nextDouble() < AssassinationConfig.DAILY_CHANCE.get()) {
                // t lies in [0, 24000), so the event lands inside the current day; a draw of 0.5
                // on day 2 schedules tick 48000 + 12000 = 60000.
                long t = (long) (overworld.getRandom().nextDouble() * DAY_TICKS);
                SCHEDULED.add(day * DAY_TICKS + t);
            }
        }

        // Despawn / cleanup every second
        if (gameTime % 20L == 0L) despawnStale(server, gameTime);

        // Fire scheduled assassinations
        if (!SCHEDULED.isEmpty() && gameTime >= SCHEDULED.get(0)) {
            // Removed before triggering so the event fires once, even though gameTime stays past
            // it on later ticks.
            SCHEDULED.remove(0);
            triggerForAllPlayers(server, overworld, gameTime);
        }
    }

    private static void triggerForAllPlayers(MinecraftServer server, ServerLevel overworld, long gameTime) {
        if (!AssassinationConfig.ENABLED.get()) return;
        List<Map<String, Integer>> teams = AssassinationConfig.getTeams();
        // An empty pool leaves nothing to spawn and also avoids nextInt(0), which throws.
        if (teams.isEmpty()) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // A player with a live group gets no second assassination until the first is cleared.
            if (ACTIVE.containsKey(player.getUUID())) continue;
            if (!AssassinationConfig.isDimensionAllowed(player.serverLevel().dimension().location())) continue;
            Map<String, Integer> team = teams.get(overworld.getRandom().nextInt(teams.size()));
            spawnAssassination(player, team, gameTime);
        }
    }

    private static void spawnAssassination(ServerPlayer player, Map<String, Integer> team, long gameTime) {
        ServerLevel level = player.serverLevel();
        double min = AssassinationConfig.SPAWN_MIN_DISTANCE.get();
        double max = AssassinationConfig.SPAWN_MAX_DISTANCE.get();
        double angle = level.getRandom().nextDouble() * Math.PI * 2;
        // Distance is uniform in [min, max); if max is below min the clamp puts every spawn
        // exactly min away. With min 20, max 30 and a draw of 0.5, the centre lies 25 blocks out
        // at a random angle.
        double dist = min + level.getRandom().nextDouble() * Math.max(0, max - min);
        double cx = player.getX() + Math.cos(angle) * dist;
        double cz = player.getZ() + Math.sin(angle) * dist;
        // Ground is searched downward from the player's own height, not from the world surface.
        double cy = findGroundY(level, cx, player.getY(), cz);

        long despawn = AssassinationConfig.DESPAWN_SECONDS.get();
        // Seconds become ticks at 20 per second, so 300 gives gameTime + 6000; zero or less means
        // the group never expires.
        long until = despawn > 0 ? gameTime + despawn * 20L : Long.MAX_VALUE;
        Assassination info = new Assassination(cx, cy, cz, until);
        UUID pid = player.getUUID();

        int spawned = 0;
        for (Map.Entry<String, Integer> e : team.entrySet()) {
            // Team values are counts per mob key; keys createByKey does not know yield null and
            // are skipped.
            for (int i = 0; i < e.getValue(); i++) {
                Mob mob = createByKey(level, e.getKey());
                if (mob == null) continue;
                if (spawnOne(level, mob, cx, cy, cz)) {
                    // Forge persistent data is saved with the entity, so the expiry check in
                    // despawnStale still applies after the mob reloads.
                    CompoundTag tag = mob.getPersistentData();
                    tag.putBoolean(TAG_ASSASSIN, true);
                    tag.putLong(TAG_ASSASSIN_UNTIL, info.until);
                    tag.putUUID(TAG_ASSASSIN_OWNER, pid);
                    if (AssassinationConfig.GLOWING.get()) {
                        // A duration of Integer.MAX_VALUE keeps the glow for the mob's lifetime;
                        // the flags make it non-ambient, with no visible particles.
                        mob.addEffect(new MobEffectInstance(MobEffects.GLOWING,
                                Integer.MAX_VALUE, 0, false, false));
                    }
                    info.mobs.add(mob);
                    spawned++;
                }
            }
        }
        // If no mob could be placed nothing is tracked, and the player stays eligible for the next
        // event.
        if (spawned == 0) return;
        ACTIVE.put(pid, info);
        player.sendSystemMessage(Component.literal(STRIKE_MSG));
    }

    private static final String STRIKE_MSG =
            "§4§l一个兽人老大决定刺杀你！并派出了他的精锐部队！";

    /** Discards assassins whose time has expired and drops tracking for groups with no living mobs. */
    private static void despawnStale(MinecraftServer server, long gameTime) {
        // Discarding only runs when a despawn time is set; otherwise until is Long.MAX_VALUE and
        // nothing could expire.
        if (AssassinationConfig.DESPAWN_SECONDS.get() > 0) {
            for (ServerLevel level : server.getAllLevels()) {
                // Matches are collected first and removed afterwards, so the level's entity
                // iteration is not modified mid-loop.
                List<Entity> toRemove = new ArrayList<>();
                for (Entity e : level.getAllEntities()) {
                    if (!(e instanceof Mob mob)) continue;
                    CompoundTag tag = mob.getPersistentData();
                    if (!tag.contains(TAG_ASSASSIN_UNTIL)) continue;
                    // Strictly greater, and the sweep runs every 20 ticks, so a mob can go up to
                    // 20 ticks past its expiry.
                    if (gameTime > tag.getLong(TAG_ASSASSIN_UNTIL)) toRemove.add(mob);
                }
                // DISCARDED is a destroying removal reason, so pruneGroup drops these references
                // instead of waiting for a reload.
                for (Entity e : toRemove) e.remove(Entity.RemovalReason.DISCARDED);
            }
        }
        // Prune groups whose mobs are all gone
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Assassination info = ACTIVE.get(player.getUUID());
            if (info == null) continue;
            // Discarded or dead mobs are pruned, so expired groups drop out here as well.
            pruneGroup(info, gameTime);
            if (info.mobs.isEmpty()) {
                // An emptied group frees the player for the next event, and this path gives no
                // reward.
                ACTIVE.remove(player.getUUID());
            }
        }
    }

    /** When a tagged assassin dies, check if the group is fully wiped and drop loot. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        Entity dying = event.getEntity();
        if (dying.level().isClientSide) return;
        if (!(dying instanceof Mob mob)) return;
        // The marker filters out ordinary mobs before the search through every group.
        if (!mob.getPersistentData().contains(TAG_ASSASSIN)) return;

        // Find the live group the dying mob belongs to
        Assassination info = null;
        UUID ownerId = null;
        // A linear scan over all live groups. The mob is matched by UUID within the tracked
        // list.
        for (Map.Entry<UUID, Assassination> en : ACTIVE.entrySet()) {
            // Matching is by UUID because the tracked object may be an older instance of a mob
            // that was reloaded from its chunk.
            if (en.getValue().mobs.stream().anyMatch(m -> m != null && m.getUUID().equals(dying.getUUID()))) { info = en.getValue(); ownerId = en.getKey(); break; }
        }
        if (info == null) return;
        // The dying mob is taken out first; pruneGroup then drops any other members that are dead,
        // destroyed or past expiry.
        info.mobs.removeIf(m -> m != null && m.getUUID().equals(dying.getUUID()));
        pruneGroup(info, dying.level().getGameTime());

        if (!info.mobs.isEmpty()) return; // still surviving assassins

        // Entire group eliminated — drop the reward if a player landed the final blow
        if (event.getSource().getEntity() instanceof Player killer) {
            List<ItemStack> reward = AssassinationConfig.getReward();
            for (ItemStack s : reward) {
                // Each stack is copied and dropped half a block above the last assassin, with a
                // glowing tag so it stands out.
                ItemEntity item = new ItemEntity((ServerLevel) dying.level(),
                        dying.getX(), dying.getY() + 0.5, dying.getZ(), s.copy());
                item.setGlowingTag(true);
                ((ServerLevel) dying.level()).addFreshEntity(item);
            }
            // The message is only sent when something actually dropped.
            if (!reward.isEmpty()) {
                killer.sendSystemMessage(Component.literal(
                        "§a§l刺客尽数伏诛——你从暗杀中幸存，战利品散落脚下。"));
            }
        }
        // The group is removed whether or not a player got the kill, so a group finished by other
        // causes ends without loot.
        ACTIVE.remove(ownerId);
    }
    /** Swaps references left by chunk unloads for the reloaded mob, then drops mobs gone for good. */
    private static void pruneGroup(Assassination info, long gameTime) {
        // A mob unloaded with its chunk leaves a stale object. If its level again holds a Mob with
        // the same UUID, that instance replaces it, so the group keeps counting the reloaded mob.
        info.mobs.replaceAll(m -> m != null && m.isRemoved() && m.level() instanceof ServerLevel sl
                && sl.getEntity(m.getUUID()) instanceof Mob cur ? cur : m);
        // An entry is dropped if it is null, or if it is not alive and is dead (no removal
        // reason), destroyed, or past the group's expiry. An unloaded mob before expiry stays
        // while it waits to reload.
        info.mobs.removeIf(m -> m == null || (!m.isAlive() && (m.getRemovalReason() == null
                || m.getRemovalReason().shouldDestroy() || gameTime > info.until)));
    }

    // ----------------------------------------------------------------------
    // Spawning helpers
    // ----------------------------------------------------------------------

    private static Mob createByKey(ServerLevel level, String key) {
        // Maps config team keys to registered entity types; any other key returns null.
        return switch (key) {
            case "goblin" -> ModEntities.GOBLIN.get().create(level);
            case "goblin_thrower" -> ModEntities.GOBLIN_THROWER.get().create(level);
            case "goblin_captain" -> ModEntities.GOBLIN_CAPTAIN.get().create(level);
            case "goblin_bazooka" -> ModEntities.GOBLIN_BAZOOKA.get().create(level);
            case "goblin_bomber" -> ModEntities.GOBLIN_BOMBER.get().create(level);
            case "primitive_orc" -> ModEntities.PRIMITIVE_ORC.get().create(level);
            case "primitive_orc_archer" -> ModEntities.PRIMITIVE_ORC_ARCHER.get().create(level);
            case "primitive_orc_cannoneer" -> ModEntities.PRIMITIVE_ORC_CANNONEER.get().create(level);
            case "primitive_orc_shaman" -> ModEntities.PRIMITIVE_ORC_SHAMAN.get().create(level);
            case "primitive_orc_scimitar" -> ModEntities.PRIMITIVE_ORC_SCIMITAR.get().create(level);
            case "primitive_orc_scimitar_maddog" -> ModEntities.PRIMITIVE_ORC_SCIMITAR_MADDOG.get().create(level);
            case "primitive_orc_tactical" -> ModEntities.TACTICAL_ORC.get().create(level);
            case "primitive_orc_psionic" -> ModEntities.PSIONIC_ORC.get().create(level);
            case "primitive_orc_mortar_passenger" -> ModEntities.PRIMITIVE_ORC_MORTAR_PASSENGER.get().create(level);
            case "troll" -> ModEntities.TROLL.get().create(level);
            case "orc_sailor" -> ModEntities.ORC_SAILOR.get().create(level);
            case "orc_water_ghost" -> ModEntities.ORC_WATER_GHOST.get().create(level);
            case "sea_invader" -> ModEntities.SEA_INVADER.get().create(level);
            case "orc_first_mate" -> ModEntities.ORC_FIRST_MATE.get().create(level);
            case "raft_gunner" -> ModEntities.RAFT_GUNNER.get().create(level);
            case "orc_wavebreaker" -> ModEntities.ORC_WAVEBREAKER.get().create(level);
            case "gatling_hermit_crab_rider" -> ModEntities.GATLING_HERMIT_CRAB_RIDER.get().create(level);
            default -> null;
        };
    }

    private static boolean spawnOne(ServerLevel level, Mob mob, double cx, double cy, double cz) {
        if (mob == null) return false;
        double sx = cx, sz = cz, sy = cy;
        boolean ok = false;
        for (int attempt = 0; attempt < 8; attempt++) {
            // Offsets are uniform in [-3, 3) blocks on each axis, so a draw of 0.9 gives +2.4.
            double ox = (level.getRandom().nextDouble() - 0.5) * 6;
            double oz = (level.getRandom().nextDouble() - 0.5) * 6;
            double tx = cx + ox, tz = cz + oz;
            double ty = findGroundY(level, tx, cy, tz);
            // Up to 8 random points are tried, stopping at the first that passes isSpawnable.
            if (!isSpawnable(level, tx, ty, tz)) continue;
            sx = tx; sz = tz; sy = ty;
            ok = true;
            break;
        }
        // If every attempt fails, the centre itself is tried; failing there returns false, so the
        // mob is never added and the caller does not count it.
        if (!ok) {
            double ty = findGroundY(level, cx, cy, cz);
            if (!isSpawnable(level, cx, ty, cz)) return false;
            sx = cx; sz = cz; sy = ty;
        }
        mob.moveTo(sx, sy, sz, level.getRandom().nextFloat() * 360F, 0);
        level.addFreshEntity(mob);
        return true;
    }

    private static boolean isSpawnable(ServerLevel level, double x, double y, double z) {
        BlockPos floor = BlockPos.containing(x, y - 1.0, z);
        BlockState fs = level.getBlockState(floor);
        // The block under the feet must be solid and non-air, and the feet and head blocks must
        // both be air.
        if (fs.isAir() || !fs.isSolid()) return false;
        BlockPos body = BlockPos.containing(x, y, z);
        BlockPos head = BlockPos.containing(x, y + 1.0, z);
        return level.getBlockState(body).isAir() && level.getBlockState(head).isAir();
    }

    private static double findGroundY(ServerLevel level, double x, double refY, double z) {
        BlockPos pos = BlockPos.containing(x, refY, z);
        // Scans at most 12 blocks down, starting at the reference block, and returns the top
        // surface of the first non-air block. A non-air reference block gives its own Y + 1; from
        // Y 70 with stone at 66, the result is 67.
        for (int i = 0; i < 12; i++) {
            BlockPos below = pos.below(i);
            if (below.getY() < level.getMinBuildHeight()) break;
            if (!level.getBlockState(below).isAir()) {
                return below.getY() + 1.0;
            }
        }
        // With no ground in range the reference height comes back unchanged; the floor there is
        // air, so isSpawnable rejects it.
        return refY;
    }
}
