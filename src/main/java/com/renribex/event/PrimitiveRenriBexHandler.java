package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.ModEntities;
import com.renribex.block.OrcSporeBlock;
import com.renribex.config.OrcConfig;
import com.renribex.entity.GoblinCaptainEntity;
import com.renribex.entity.GoblinEntity;
import com.renribex.entity.GoblinThrowerEntity;
import com.renribex.network.InvasionHudPacket;
import com.renribex.network.ModNetwork;
import com.renribex.world.OrcSporeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * THE ORC INVASION.
 * <p>
 * Scouts (a tactical orc with an escort) may appear in the morning and at dusk.
 * At dawn a daily raid is rolled; if it passes, a raid of up to 13 waves starts
 * at a random tick of that day around every eligible player. Clearing a wave
 * drops its rewards.
 */
@EventBusSubscriber(modid = "renribex")
public class PrimitiveRenriBexHandler {

    // ---- TIME / CONSTANT ----
    private static final long DAY_TICKS = 24000L;
    /**
     * Also the final raid wave: clearing it ends the raid instead of scheduling another.
     */
    private static final int  CYCLE_DAYS = 13;              // MAX WAVES 
    private static final long DUSK_TICK     = 10000L;       // night/dusk
    private static final long MORNING_TICK  = 3000L;
    private static final long DAY_START_TICK = 0L;

    /**
     * A 5% daily roll averages about one raid every 20 days.
     */
    private static final double WAVE_DAILY_CHANCE = 0.05;
    private static final double SCOUT_SPAWN_CHANCE = 0.5;

    // ---TOTAL RAID --
    // On a passing roll, scheduled for a random tick of the same day.
    private static long pendingRaidDay  = -1L;
    /**
     * -1 means no raid is scheduled. Both fields are static, so they are not saved with the world.
     */
    private static long pendingRaidGameTime = -1L;

    /**
     * 9600 ticks at 20 per second is 480 seconds.
     */
    private static final long SCOUT_DURATION    = 9600L;   // 8 minutes
    private static final String SCOUT_UNTIL_TAG = "orc_scout_until";
    private static final String SCOUT_OWNER_TAG = "orc_scout_owner";

    private static final long SPORE_SPAWN_INTERVAL = 1200L; // 1 minute


    /**
     * The height bounds apply at dusk and at raid start, not to the morning scouts.
     */
    private static final double MIN_PLAYER_Y = 30.0;
    private static final double MAX_PLAYER_Y = 100.0;
    // If the player wanders this far from the wave center, the wave is discarded.
    private static final double ABANDON_RADIUS = 128.0;
    private static final long   ABANDON_CHECK_TICKS = 20L;   // 1s
    // Delay between Total Raid waves (not instant).
    private static final long   WAVE_GAP_TICKS = 120L;       // ~6 s

    // Half-size of the open-air check box around the player; also the spawn offset range.
    private static final int ARENA_RADIUS = 3;
    private static final double OPEN_AIR_RATIO = 0.44;

    private static final String ADAPTED_TAG = "orc_invasion_adapted";
    // Set on a player whose glowing effect was applied by a wave.
    private static final String MARKER_TAG = "orc_invasion_marked";

    // SURROUND: number of spawn points and their distance range from the wave center.
    private static final int SURROUND_POINTS = 3;
    /**
     * Spawn points lie 14 to 22 blocks from the center.
     */
    private static final double SURROUND_MIN_DIST = 14.0;
    private static final double SURROUND_MAX_DIST = 22.0;

    // THE ACTIVE WAVE.
    private static final class WaveInfo {
        final double cx, cy, cz;
        // CAN ESCALATE
        int raidWave;
        /**
         * Copied from the owner when the wave starts; gives primitive orcs resistance.
         */
        final boolean adapted;
        // Whether the player's death occurred during the raid
        boolean failedByDeath = false;
        /**
         * UUIDs of the wave's spawned mobs; each is removed when it dies, and an empty set means
         * the wave is cleared.
         */
        final Set<UUID> mobIds = new HashSet<>();
        final boolean isRaid;
        // BOSS BAR
        ServerBossEvent bar;
        // ---- NEXT RAID WAVE SCHEDULING ----
        boolean pendingNext;
        /**
         * gameTime at which advanceRaidWaves may spawn the next wave.
         */
        long nextWaveAt;
        // Total number of MOBS spawned in THIS wave (drives the boss bar progress).
        int totalThisWave;

        WaveInfo(double cx, double cy, double cz, int raidWave, boolean adapted, boolean isRaid) {
            this.cx = cx; this.cy = cy; this.cz = cz;
            this.raidWave = raidWave; this.adapted = adapted; this.isRaid = isRaid;
        }
    }
    // MULTIPLAYER WAVES: There can be a separate wave for each player.
    private static final Map<UUID, WaveInfo> ACTIVE_WAVES = new HashMap<>();

    /**
     * Keys are wave numbers 1 to 13; mob keys must be known to createByKey.
     */
    private static final Map<Integer, Map<String, Integer>> WAVE_TABLE = new HashMap<>();

    static {
        // Wave 1: Goblin 2, Thrower Goblin 2, Primitive Orc 1
        Map<String, Integer> w1 = new HashMap<>();
        w1.put("goblin", 2); w1.put("goblin_thrower", 2); w1.put("primitive_orc", 1);
        WAVE_TABLE.put(1, w1);

        // Wave 2: Goblin 3, Primitive Orc 1, Orc Crossbowman Soldier 1
        Map<String, Integer> w2 = new HashMap<>();
        w2.put("goblin", 3); w2.put("primitive_orc", 1); w2.put("primitive_orc_shooter", 1);
        WAVE_TABLE.put(2, w2);

        // Wave 3: Goblin 5, Thrower Goblin 5, Orc Crossbowman Soldier 1
        Map<String, Integer> w3 = new HashMap<>();
        w3.put("goblin", 5); w3.put("goblin_thrower", 5); w3.put("primitive_orc_shooter", 1);
        WAVE_TABLE.put(3, w3);

        // Wave 4: Goblin 5, Primitive Orc 2, Orc Shaman 1
        Map<String, Integer> w4 = new HashMap<>();
        w4.put("goblin", 5); w4.put("primitive_orc", 2); w4.put("primitive_orc_shaman", 1);
        WAVE_TABLE.put(4, w4);

        // Wave 5: Goblin 8, Thrower Goblin 5, Orc Shaman 2
        Map<String, Integer> w5 = new HashMap<>();
        w5.put("goblin", 8); w5.put("goblin_thrower", 5); w5.put("primitive_orc_shaman", 2);
        WAVE_TABLE.put(5, w5);

        // Wave 6: Goblin 3, Thrower Goblin 3, Primitive Orc 3, Crossbowman Soldier 2, Orc Shaman 1
        Map<String, Integer> w6 = new HashMap<>();
        w6.put("goblin", 3); w6.put("goblin_thrower", 3); w6.put("primitive_orc", 3); w6.put("primitive_orc_shooter", 2); w6.put("primitive_orc_shaman", 1);
        WAVE_TABLE.put(6, w6);

        // Wave 7: Goblin 5, Primitive Orc 1, Orc Cannoneer 1
        Map<String, Integer> w7 = new HashMap<>();
        w7.put("goblin", 5); w7.put("primitive_orc", 1); w7.put("primitive_orc_cannoneer", 1);
        WAVE_TABLE.put(7, w7);

        // Wave 8: Primitive Orc 4, Orc Crossbowman Soldier 2, Orc Cannoneer 1, Orc Shaman 2
        Map<String, Integer> w8 = new HashMap<>();
        w8.put("primitive_orc", 4); w8.put("primitive_orc_shooter", 2); w8.put("primitive_orc_cannoneer", 1); w8.put("primitive_orc_shaman", 2);
        WAVE_TABLE.put(8, w8);

        // Wave 9: Goblin 8, Orc Cannoneer 3
        Map<String, Integer> w9 = new HashMap<>();
        w9.put("goblin", 8); w9.put("primitive_orc_cannoneer", 3);
        WAVE_TABLE.put(9, w9);

        // Wave 10: Goblin 5, Thrower Goblin 5, Troll 1, Orc Cannoneer 4
        Map<String, Integer> w10 = new HashMap<>();
        w10.put("goblin", 5); w10.put("goblin_thrower", 5); w10.put("troll", 1); w10.put("primitive_orc_cannoneer", 4);
        WAVE_TABLE.put(10, w10);

        // Wave 11: Goblin 5, Thrower Goblin 3, Primitive Orc 2, Crossbowman Soldier 2, Cannoneer 5, Orc Shaman 2, Troll 1, Tactical Orc 1
        Map<String, Integer> w11 = new HashMap<>();
        w11.put("goblin", 5); w11.put("goblin_thrower", 3); w11.put("primitive_orc", 2); w11.put("primitive_orc_shooter", 2); w11.put("primitive_orc_cannoneer", 5); w11.put("primitive_orc_shaman", 2); w11.put("troll", 1); w11.put("primitive_orc_tactical", 1);
        WAVE_TABLE.put(11, w11);

        // Wave 12: Goblin 6, Thrower Goblin 8, Primitive Orc 2, Crossbowman Soldier 2, Cannoneer 6, Orc Shaman 2, Troll 1, Tactical Orc 1, Psionic Orc 1
        Map<String, Integer> w12 = new HashMap<>();
        w12.put("goblin", 6); w12.put("goblin_thrower", 8); w12.put("primitive_orc", 2); w12.put("primitive_orc_shooter", 2); w12.put("primitive_orc_cannoneer", 6); w12.put("primitive_orc_shaman", 2); w12.put("troll", 1); w12.put("primitive_orc_tactical", 1); w12.put("primitive_orc_psionic", 1);
        WAVE_TABLE.put(12, w12);

        // Wave 13: Goblin 8, Thrower Goblin 12, Primitive Orc 3, Crossbowman Soldier 2, Cannoneer 7, Orc Shaman 2, Troll 1, Tactical Orc 1, Psionic Orc 2
        Map<String, Integer> w13 = new HashMap<>();
        w13.put("goblin", 8); w13.put("goblin_thrower", 12); w13.put("primitive_orc", 3); w13.put("primitive_orc_shooter", 2); w13.put("primitive_orc_cannoneer", 7); w13.put("primitive_orc_shaman", 2); w13.put("troll", 1); w13.put("primitive_orc_tactical", 1); w13.put("primitive_orc_psionic", 2);
        WAVE_TABLE.put(13, w13);
    }

    /**
     * Keys match WAVE_TABLE's wave numbers; stacks are copied when dropped.
     */
    private static final Map<Integer, List<ItemStack>> REWARD_TABLE = new HashMap<>();

    static {
        REWARD_TABLE.put(1, List.of(new ItemStack(Items.IRON_INGOT, 8)));
        REWARD_TABLE.put(2, List.of(new ItemStack(Items.BREAD, 12), new ItemStack(Items.IRON_INGOT, 8)));
        REWARD_TABLE.put(3, List.of(new ItemStack(Items.BREAD, 12), new ItemStack(Items.IRON_INGOT, 8), new ItemStack(Items.COPPER_INGOT, 8)));
        REWARD_TABLE.put(4, List.of(new ItemStack(Items.BREAD, 12), new ItemStack(Items.IRON_INGOT, 8), new ItemStack(Items.COPPER_INGOT, 8), new ItemStack(Items.GOLDEN_APPLE, 1)));
        REWARD_TABLE.put(5, List.of(new ItemStack(Items.COOKED_BEEF, 8), new ItemStack(Items.GOLDEN_APPLE, 2)));
        REWARD_TABLE.put(6, List.of(new ItemStack(Items.COOKED_BEEF, 8), new ItemStack(Items.IRON_INGOT, 8), new ItemStack(Items.COPPER_INGOT, 8), new ItemStack(Items.GOLDEN_APPLE, 2)));
        REWARD_TABLE.put(7, List.of(new ItemStack(Items.COOKED_BEEF, 10), new ItemStack(Items.IRON_INGOT, 10), new ItemStack(Items.COPPER_INGOT, 8), new ItemStack(Items.GOLDEN_APPLE, 2), new ItemStack(Items.GUNPOWDER, 12)));
        REWARD_TABLE.put(8, List.of(new ItemStack(Items.COOKED_BEEF, 10), new ItemStack(Items.IRON_INGOT, 10), new ItemStack(Items.COPPER_INGOT, 8), new ItemStack(Items.GOLDEN_APPLE, 3), new ItemStack(Items.GUNPOWDER, 12)));
        REWARD_TABLE.put(9, List.of(new ItemStack(Items.COOKED_BEEF, 10), new ItemStack(Items.GUNPOWDER, 18)));
        REWARD_TABLE.put(10, List.of(new ItemStack(Items.COOKED_BEEF, 10), new ItemStack(Items.DIAMOND, 1)));
        REWARD_TABLE.put(11, List.of(new ItemStack(Items.COOKED_BEEF, 12), new ItemStack(Items.IRON_INGOT, 12), new ItemStack(Items.COPPER_INGOT, 12), new ItemStack(Items.GOLDEN_APPLE, 3), new ItemStack(Items.GUNPOWDER, 12), new ItemStack(Items.DIAMOND, 1)));
        REWARD_TABLE.put(12, List.of(new ItemStack(Items.COOKED_BEEF, 12), new ItemStack(Items.IRON_INGOT, 12), new ItemStack(Items.COPPER_INGOT, 12), new ItemStack(Items.GOLDEN_APPLE, 3), new ItemStack(Items.GUNPOWDER, 12), new ItemStack(Items.DIAMOND, 2)));
        REWARD_TABLE.put(13, List.of(new ItemStack(Items.COOKED_BEEF, 12), new ItemStack(Items.IRON_INGOT, 12), new ItemStack(Items.COPPER_INGOT, 12), new ItemStack(Items.GOLDEN_APPLE, 5), new ItemStack(Items.GUNPOWDER, 12), new ItemStack(Items.DIAMOND, 3)));
    }

    // ================== FLOW ==================

    /** Runs every server tick: wave upkeep, spore spawns and the daily scout/raid checks. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;
        ServerLevel overworld = server.overworld();
        long gameTime = overworld.getGameTime();

        // ON PEACEFUL, ACTIVE WAVES ARE ENDED

        if (overworld.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL && !ACTIVE_WAVES.isEmpty()) {
            // The keys are copied because endRaid removes entries during the loop.
            for (UUID pid : new ArrayList<>(ACTIVE_WAVES.keySet())) {
                WaveInfo info = ACTIVE_WAVES.get(pid);
                net.minecraft.server.level.ServerPlayer p = server.getPlayerList().getPlayer(pid);
                // endRaid needs the player, so an offline owner's wave is discarded by hand.
                if (p != null) endRaid(p, info);
                else { discardWaveMobs(overworld, info); ACTIVE_WAVES.remove(pid); }
            }
        }

        if (gameTime % 20L == 0L) {
            // Rings are drawn in the overworld only, whatever level the wave is in.
            renderWaveBoundaries(overworld);
            checkAbandonedWaves(server, overworld);
            despawnScouts(server, gameTime);
            lockChaseWaves(server, overworld);
            advanceRaidWaves(server, overworld, gameTime);
            syncRaidHud(server);
            syncHudHeartbeat(server);
        }

        // SPORE BLOCKS: SPAWN ORCS PERIODICALLY.
        if (gameTime % SPORE_SPAWN_INTERVAL == 0L) {
            tickSporeMobs(overworld);
        }

        // dayTime keeps growing across days, so the remainder is the time within the current day.
        // The checks below need this exact tick: a day-time jump past it skips that check for the
        // day, and a frozen day time repeats it every tick.
        long dayTime = overworld.getDayTime() % DAY_TICKS;
        if (dayTime == MORNING_TICK) {
            morningScoutCheck(server, overworld);
        }

        if (dayTime == DUSK_TICK) {
            duskScoutCheck(server, overworld);
        }

        // At dawn, do the global daily Total Raid roll (separate system).
        if (dayTime == DAY_START_TICK) {
            rollDailyRaid(overworld, gameTime);
        }
        firePendingRaid(server, overworld);
    }

    /**
     * In the morning each player rolls separately for a scout.
     * If it spawns, the scout comes with an escort of 4-8 orcs.
     */
    private static void morningScoutCheck(MinecraftServer server, ServerLevel overworld) {
        for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Unlike dusk, the morning roll has no height, open-area or active-wave check.
            if (!OrcConfig.isDimensionAllowed(player.serverLevel().dimension().location())) continue;
            if (player.getRandom().nextDouble() < SCOUT_SPAWN_CHANCE) {
                spawnScout(player);
            }
        }
    }

    /**
     * At dusk, players at a suitable height, in an open area and without an active
     * wave roll for a scout. Day 0 is skipped.
     */
    private static void duskScoutCheck(MinecraftServer server, ServerLevel overworld) {
        // Day comes from gameTime, so day 0 is the first 24000 ticks of the world.
        long day = overworld.getGameTime() / DAY_TICKS;
        if (day == 0) return; // no scouts on day 0

        for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!OrcConfig.isDimensionAllowed(player.serverLevel().dimension().location())) continue;
            double py = player.getY();
            if (py < MIN_PLAYER_Y || py > MAX_PLAYER_Y) continue;
            if (!hasOpenArena(player)) continue;
            if (ACTIVE_WAVES.containsKey(player.getUUID())) continue;
            if (player.getRandom().nextDouble() < SCOUT_SPAWN_CHANCE) {
                spawnScout(player);
            }
        }
    }

    /**
     * At dawn, rolls the daily raid chance once per day (not on day 0); if it passes,
     * schedules the raid for a random tick of that day, fired by firePendingRaid.
     */
    private static void rollDailyRaid(ServerLevel overworld, long gameTime) {
        long day = gameTime / DAY_TICKS;
        if (day == 0) return; // no raid on day 0
        // day comes from gameTime, not day time, so reaching dawn again on the same gameTime day
        // does not roll twice.
        if (pendingRaidDay == day) return; // already rolled today
        pendingRaidDay = day;
        // A new dawn roll drops any raid still pending from the previous day.
        pendingRaidGameTime = -1L; // default: not this day
        if (overworld.random.nextDouble() < WAVE_DAILY_CHANCE) {
            // DELAY INSIDE DAY: RANDOM TICK IN [dawn, dawn+DAY_TICKS).
            long at = day * DAY_TICKS + overworld.random.nextInt((int) DAY_TICKS);
            // The base is the start of the gameTime day, not the visible day time, so the tick may
            // already be past and the raid then fires on the next server tick. Example: day 3
            // gives a tick in [72000, 96000).
            pendingRaidGameTime = at;
            LogUtils.getLogger()
                    .info("[InvasionHandler] daily raid roll PASSED - scheduled at gameTime {} (day {})", at, day);
        }
    }

    /**
     * Once the scheduled tick has come, starts a raid for every eligible player
     * (allowed dimension, suitable height, open area, no active wave) and announces
     * it to everyone if any raid started. The schedule is cleared either way.
     */
    private static void firePendingRaid(MinecraftServer server, ServerLevel overworld) {
        if (pendingRaidGameTime < 0) return;
        long gameTime = overworld.getGameTime();
        if (gameTime < pendingRaidGameTime) return;
        pendingRaidGameTime = -1L; // just once


        boolean anySpawned = false;
        for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!OrcConfig.isDimensionAllowed(player.serverLevel().dimension().location())) continue;
            double py = player.getY();
            if (py < MIN_PLAYER_Y || py > MAX_PLAYER_Y) continue;
            if (!hasOpenArena(player)) continue;
            if (ACTIVE_WAVES.containsKey(player.getUUID())) continue;
            if (startRaid(player)) anySpawned = true;
        }
        if (anySpawned) {
            broadcast(server, net.minecraft.network.chat.Component.translatable("message.renribex.raid.start")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        }
    }
    /**
     * Finds a standing Y near @refY so that mobs are not spawned in the air.
     * Scans at most 48 blocks DOWN from @refY, stopping at the world's build limits;
     * returns NaN if no suitable surface is found.
     */
    private static double findStandingY(ServerLevel level, double x, double refY, double z) {
        int y0 = Mth.floor(refY);
        int maxY = level.getMaxBuildHeight() - 3;  // leave room above the ground block for body and head
        for (int i = 0; i < 48; i++) {
            int gy = y0 - i; // gy = candidate ground block
            // The loop only descends, so a refY above maxY finds nothing and NaN is returned.
            if (gy < level.getMinBuildHeight() || gy > maxY) break;
            // Candidate feet height is one above the ground block: refY 70.4 first tries standing
            // at Y 71 on block 70, then goes down at most 48 blocks.
            double cand = gy + 1.0;
            if (isSpawnable(level, x, cand, z)) return cand;
        }
        // no standing surface found
        return Double.NaN;
    }

    // ================== SCOUT SYSTEM ==================

    /**
     * SCOUT: a tactical orc belonging to the target player, spawned some distance away
     * together with an escort.
     * <p>
     * All of them are tagged with an expiry time and the owner, and removed by @despawnScouts.
     */
    private static void spawnScout(net.minecraft.server.level.ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        // Skip if another scout of this player is already in the field.
        UUID pid = player.getUUID();
        // Any tagged mob of this owner within 64 blocks blocks a new scout, so repeated calls
        // while one lives do nothing.
        boolean hasScout = !level.getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(64.0),
                m -> m.getPersistentData().contains(SCOUT_UNTIL_TAG)
                        && pid.equals(m.getPersistentData().getUUID(SCOUT_OWNER_TAG))
        ).isEmpty();
        if (hasScout) return;

        // Start with a somewhat far point: random angle, distance 24-40 blocks from player
        double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
        double dist  = 24.0 + level.getRandom().nextDouble() * 16.0;
        double cx = player.getX() + Math.cos(angle) * dist;
        double cz = player.getZ() + Math.sin(angle) * dist;
        double cy = findStandingY(level, cx, player.getY(), cz);
        if (Double.isNaN(cy)) return;   // no standing surface found

        Mob scout = ModEntities.TACTICAL_ORC.get().create(level);
        if (scout == null) return;
        scout.moveTo(cx, cy, cz, level.getRandom().nextFloat() * 360.0F, 0.0F);
        CompoundTag tag = scout.getPersistentData();
        tag.putLong(SCOUT_UNTIL_TAG, level.getGameTime() + SCOUT_DURATION);
        tag.putUUID(SCOUT_OWNER_TAG, player.getUUID());
        applyAdaptedResistance(scout, player);
        level.addFreshEntity(scout);

        // ESCORT OF RANDOM ORCS NEXT TO THE SCOUT (impression of seeing many).
        EntityType<?>[] escortPool = new EntityType<?>[] {
                ModEntities.PRIMITIVE_ORC.get(),
                ModEntities.PRIMITIVE_ORC_SHOOTER.get(),
                ModEntities.PRIMITIVE_ORC_CANNONEER.get(),
                ModEntities.PRIMITIVE_ORC_SHAMAN.get(),
                ModEntities.PSIONIC_ORC.get(),
                ModEntities.TROLL.get()
        };
        // nextInt(5) is 0 to 4.
        int escorts = 4 + level.getRandom().nextInt(5); // between 4 and 8
        for (int i = 0; i < escorts; i++) {
            double ea = level.getRandom().nextDouble() * Math.PI * 2.0;
            double er = 2.0 + level.getRandom().nextDouble() * 3.0;
            double ex = cx + Math.cos(ea) * er;
            double ez = cz + Math.sin(ea) * er;
            // Starting 3 blocks above the scout lets an escort stand on ground somewhat higher
            // than the scout's.
            double ey = findStandingY(level, ex, cy + 3.0, ez); // centered on scout; @findStandingY descends to surface
            if (Double.isNaN(ey)) continue; // no standing surface found
            // Escort slots without ground are skipped, so fewer than 4 escorts may appear.
            Entity spawnedEscort = escortPool[level.getRandom().nextInt(escortPool.length)].create(level);
            if (!(spawnedEscort instanceof Mob escort)) continue;
            escort.moveTo(ex, ey, ez, level.getRandom().nextFloat() * 360.0F, 0.0F);
            // THE ESCORT IS TAGGED LIKE THE SCOUT AND DESPAWNS THE SAME WAY
            CompoundTag et = escort.getPersistentData();
            et.putLong(SCOUT_UNTIL_TAG, level.getGameTime() + SCOUT_DURATION);
            et.putUUID(SCOUT_OWNER_TAG, player.getUUID());
            applyAdaptedResistance(escort, player);
            level.addFreshEntity(escort);
        }
    }

    /** 
     * Starts a raid around the player on demand and announces it to everyone.
     * Only one wave per player at a time; otherwise the player is told it is occupied.
     */
    public static void triggerManualWave(net.minecraft.server.level.ServerPlayer player) {
        if (ACTIVE_WAVES.containsKey(player.getUUID())) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                    "message.renribex.wave.whistle_occupied")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return;
        }
        if (startRaid(player)) {
            MinecraftServer server = player.getServer();
            if (server != null) {
                broadcast(server, net.minecraft.network.chat.Component.translatable(
                        "message.renribex.raid.start").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            }
        }
    }

    /**
     * Lets every spore block in a loaded chunk try to spawn an orc.
     * If the block is gone, it is removed from the list.
     */
    private static void tickSporeMobs(ServerLevel overworld) {
        OrcSporeData data = OrcSporeData.get(overworld);

        // The list is copied because data.remove changes it; spores in unloaded chunks are kept
        // for later.
        for (BlockPos p : new ArrayList<>(data.getSpores())) {
            if (!overworld.isLoaded(p)) continue;
            if (!(overworld.getBlockState(p).getBlock() instanceof OrcSporeBlock)) {
                data.remove(p);
                continue;
            }
            // Spores are only ticked in the overworld.
            OrcSporeBlock.trySpawnOrc(overworld, p);
        }
    }

    /**
     * Discards scouts (and escorts) in all dimensions when their time has expired, or when
     * the owner is offline, dead, in another dimension or more than 64 blocks away.
     */
    private static void despawnScouts(MinecraftServer server, long gameTime) {
        for (ServerLevel level : server.getAllLevels()) {
            List<Mob> toRemove = new ArrayList<>();
            // Removal waits for toRemove so the entity collection is not changed while it is
            // walked.
            for (Entity e : level.getAllEntities()) {
                if (!(e instanceof Mob mob)) continue;
                CompoundTag tag = mob.getPersistentData();
                if (!tag.contains(SCOUT_UNTIL_TAG)) continue;
                // Expiry and owner are read from the tags spawnScout set; gameTime is the same
                // clock the expiry was written with.
                boolean remove = gameTime > tag.getLong(SCOUT_UNTIL_TAG); // expired
                UUID ownerId = tag.getUUID(SCOUT_OWNER_TAG);
                net.minecraft.server.level.ServerPlayer owner = server.getPlayerList().getPlayer(ownerId);
                if (owner != null && owner.isAlive()) {
                    if (owner.serverLevel() != level) {
                        remove = true; 
                    } else {
                        double dx = owner.getX() - mob.getX();
                        double dz = owner.getZ() - mob.getZ();
                        // 4096 is 64 squared, horizontal distance only.
                        if (dx * dx + dz * dz > 4096.0) remove = true;
                    }
                } else {
                    // An offline or dead owner removes the scout at once.
                    remove = true;   
                }
                if (remove) toRemove.add(mob);
            }
            for (Mob mob : toRemove) {
                mob.remove(Entity.RemovalReason.DISCARDED); // silent despawn (no death animation)
            }
        }
    }

    /**
     * Draws a red dust ring at the abandon radius around each active wave.
     */
    private static void renderWaveBoundaries(ServerLevel level) {
        if (ACTIVE_WAVES.isEmpty()) return;
        // On a radius of 128, 36 points are about 22 blocks apart.
        int pointsPerRing = 36;
        net.minecraft.core.particles.DustParticleOptions red =
                new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1.0F, 0.0F, 0.0F), 1.0F);
        for (WaveInfo info : ACTIVE_WAVES.values()) {
            drawRing(level, info, ABANDON_RADIUS, red, pointsPerRing);
        }
    }
    
    /**
     * Horizontal particle ring around the wave center, slightly above its height
     * (1 dust particle per point).
     */
    private static void drawRing(ServerLevel level, WaveInfo info, double radius,
                                 net.minecraft.core.particles.DustParticleOptions color, int points) {
        for (int i = 0; i < points; i++) {
            double a = (i / (double) points) * Math.PI * 2.0;
            double px = info.cx + Math.cos(a) * radius;
            double pz = info.cz + Math.sin(a) * radius;
            // One particle per point, with no spread or speed.
            level.sendParticles(color, px, info.cy + 0.5, pz, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Ends the raid of a player who left the abandon radius and tells him he fled;
     * drops finished waves.
     */
    private static void checkAbandonedWaves(MinecraftServer server, ServerLevel overworld) {
        if (ACTIVE_WAVES.isEmpty()) return;
        for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
            WaveInfo info = ACTIVE_WAVES.get(player.getUUID());
            if (info == null) continue;
            double dx = player.getX() - info.cx;
            double dz = player.getZ() - info.cz;
            double distSqr = dx * dx + dz * dz;
            // Horizontal distance only: 128 squared is 16384; height and dimension are not
            // compared.
            if (distSqr > ABANDON_RADIUS * ABANDON_RADIUS) {
                endRaid(player, info);
                player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.renribex.raid.fled")
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            } else if (info.mobIds.isEmpty() && !(info.isRaid && info.pendingNext)) {
                // Wave finished and no next raid wave pending:
                // remove it from ACTIVE_WAVES, clear the boss bar and HUD, and remove the mark.
                if (info.bar != null) info.bar.removeAllPlayers();
                syncHudOff(player);
                ACTIVE_WAVES.remove(player.getUUID());
                removeMark(player);
            }
        }
    }

    /**
     * LOCKS THE WAVE ORCS ON THEIR PLAYER (EVERY SECOND):
     * - Finished waves (no next raid wave pending) are cleared.
     * - If the player dies or goes offline, the wave is disposed.
     * - While a raid waits for its next wave, or the player is outside the border, nothing happens.
     * - Otherwise the mark is reapplied if lost, and the wave mobs target and approach the player.
     */
    private static void lockChaseWaves(MinecraftServer server, ServerLevel overworld) {
        if (ACTIVE_WAVES.isEmpty()) return;
        List<UUID> toClear = new ArrayList<>();
        for (Map.Entry<UUID, WaveInfo> e : ACTIVE_WAVES.entrySet()) {
            WaveInfo info = e.getValue();
            UUID pid = e.getKey();
            net.minecraft.server.level.ServerPlayer owner = server.getPlayerList().getPlayer(pid);
            boolean cleared = info.mobIds.isEmpty();
            // Finished waves of offline owners are swept here too, since checkAbandonedWaves only
            // walks online players.
            if (cleared && !(info.isRaid && info.pendingNext)) {
                // WAVE FINISHED: SWEEP
                if (owner != null) removeMark(owner);
                toClear.add(pid);
                continue;
            }
            // A dead or offline owner loses the wave on this pass; the mobs are removed silently
            // and no rewards drop.
            if (owner == null || !owner.isAlive()) {
                for (ServerLevel lvl : server.getAllLevels()) disposeRaid(lvl, info);
                if (owner != null) removeMark(owner);
                toClear.add(pid);
                continue;
            }
            if (cleared) continue; // WAITING FOR THE NEXT RAID WAVE - nothing to chase

            double dx = owner.getX() - info.cx;
            double dz = owner.getZ() - info.cz;
            double distSqr = dx * dx + dz * dz;
            if (distSqr > ABANDON_RADIUS * ABANDON_RADIUS) continue;
            // IN BATTLE AREA: REAPPLY THE MARK IF THE GLOWING EFFECT WAS LOST
            if (!owner.hasEffect(MobEffects.GLOWING)) applyMark(owner);

            // ORC CHASE LOCK: FORCE THE PLAYER AS TARGET AND GET CLOSER IF FAR (ALL MEMBERS OF THE WAVE)
            ServerLevel wlevel = owner.serverLevel();
            for (UUID mid : info.mobIds) {
                Entity en = wlevel.getEntity(mid);
                if (!(en instanceof Mob mob) || !mob.isAlive()) continue;
                mob.setTarget(owner);
                // Set again every second so wave mobs are kept from despawning.
                mob.setPersistenceRequired();
                // Path towards the player when farther than 6 blocks
                double md = mob.distanceToSqr(owner);
                // 36 is 6 squared.
                if (md > 36.0) mob.getNavigation().moveTo(owner, 1.0);
            }
        }
        // Removal waits until after the loop over ACTIVE_WAVES' entries.
        for (UUID id : toClear) {
            WaveInfo info = ACTIVE_WAVES.get(id);
            if (info != null && info.bar != null) info.bar.removeAllPlayers();
            // getPlayer gives null for an offline owner; syncHudOff ignores null.
            syncHudOff(server.getPlayerList().getPlayer(id));
            ACTIVE_WAVES.remove(id);
        }
    }

    /** MARKS THE PLAYER AND APPLIES THE GLOWING EFFECT */
    private static void applyMark(net.minecraft.server.level.ServerPlayer player) {
        player.getPersistentData().putBoolean(MARKER_TAG, true);
        if (!player.hasEffect(MobEffects.GLOWING)) {
            // Integer.MAX_VALUE keeps it until removed; no ambient flag and no particles.
            player.addEffect(new MobEffectInstance(MobEffects.GLOWING, Integer.MAX_VALUE, 0, false, false));
        }
    }

    /** REMOVES THE GLOWING EFFECT ONLY IF IT WAS APPLIED BY A WAVE. */
    private static void removeMark(net.minecraft.server.level.ServerPlayer player) {
        // The tag is set to false rather than removed.
        if (player.getPersistentData().getBoolean(MARKER_TAG)) {
            player.getPersistentData().putBoolean(MARKER_TAG, false);
            player.removeEffect(MobEffects.GLOWING);
        }
    }
    
    /** SENDS A MESSAGE TO ALL PLAYERS. */
    private static void broadcast(MinecraftServer server, net.minecraft.network.chat.Component message) {
        for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(message);
        }
    }

    /**
     * TOTAL NUMBER OF MOBS IN THE GIVEN WAVE; 0 IF THE WAVE IS NOT IN THE TABLE.
     */
    public static int getWaveOrcCount(int waveLevel) {
        // Example: wave 1 totals 5, wave 12 totals 29, wave 13 totals 38.
        Map<String, Integer> table = WAVE_TABLE.get(waveLevel);
        if (table == null || table.isEmpty()) return 0;
        int total = 0;
        for (int n : table.values()) total += n;
        return total;
    }

    /**
     * START A RAID AT WAVE 1 around the player. If the player already has a wave it returns
     * false; if the difficulty is PEACEFUL, it notifies the player and returns false.
     */
    public static boolean startRaid(net.minecraft.server.level.ServerPlayer player) {
        // Checked before the peaceful check, so a player who already has a wave gets no message.
        if (ACTIVE_WAVES.containsKey(player.getUUID())) return false;
        if (player.serverLevel().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.renribex.raid.peaceful")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return false;
        }
        ServerLevel level = player.serverLevel();
        double cx = player.getX();
        // The center stays fixed for the whole raid; later waves spawn around it even if the
        // player moved.
        double cy = player.getY(); // exact player altitude
        double cz = player.getZ();
        // Read once here; gaining adapted later does not change this raid's mobs.
        boolean adapted = player.getPersistentData().getBoolean(ADAPTED_TAG);
        WaveInfo info = new WaveInfo(cx, cy, cz, 1, adapted, true);
        info.bar = new ServerBossEvent(
                net.minecraft.network.chat.Component.translatable("bossbar.renribex.invasion_wave", 1), BossEvent.BossBarColor.GREEN,
                BossEvent.BossBarOverlay.PROGRESS);
        // Only the owner sees this bar.
        info.bar.addPlayer(player);
        ACTIVE_WAVES.put(player.getUUID(), info);
        spawnRaidWave(player, info, 1);
        syncHudOn(player);
        ProfessorSupportHandler.maybeSendSupport(player, 1);
        return true;
    }

    /** SPAWN RAID WAVE @waveNo (MOBS + MARK + BOSS BAR NAME + HUD; MESSAGE ON THE FINAL WAVE). */
    private static void spawnRaidWave(net.minecraft.server.level.ServerPlayer player, WaveInfo info, int waveNo) {
        populateWave(player.serverLevel(), info, waveNo, info.cx, info.cy, info.cz);
        applyMark(player);
        if (info.bar != null) {
            info.bar.setName(net.minecraft.network.chat.Component.translatable("bossbar.renribex.invasion_wave", waveNo));
        }
        syncHudOn(player);
        if (waveNo == 13) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.renribex.raid.wave_final")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }
    }

    /** Spawns the glow-marked mobs of the given wave around the center and records them in @info. */
    private static void populateWave(ServerLevel level, WaveInfo info, int waveLevel, double cx, double cy, double cz) {
        Map<String, Integer> table = WAVE_TABLE.get(waveLevel);
        if (table == null || table.isEmpty()) {
            return;
        }

        // Spawn points evenly spread around the center from a random base angle, with some jitter
        double baseAngle = level.getRandom().nextDouble() * Math.PI * 2.0;
        double[][] spawnPts = new double[SURROUND_POINTS][3];
        for (int i = 0; i < spawnPts.length; i++) {
            // Three points 120° apart, each turned by up to ±0.35 rad (about ±20°).
            double ang = baseAngle + (i * (Math.PI * 2.0 / 3.0)) + (level.getRandom().nextDouble() - 0.5) * 0.7;
            double dist = SURROUND_MIN_DIST + level.getRandom().nextDouble() * (SURROUND_MAX_DIST - SURROUND_MIN_DIST);
            double sx = cx + Math.cos(ang) * dist;
            double sz = cz + Math.sin(ang) * dist;
            // Ground is searched downward from the center height; sy may stay at cy, and spawnOne
            // searches again for each mob.
            double sy = findGroundY(level, sx, cy, sz);
            spawnPts[i][0] = sx;
            spawnPts[i][1] = sy;
            spawnPts[i][2] = sz;
        }

        info.mobIds.clear();
        int idx = 0;
        for (Map.Entry<String, Integer> e : table.entrySet()) {
            for (int i = 0; i < e.getValue(); i++) {
                Mob mob = createByKey(level, e.getKey());
                // An unknown key skips that mob; totalThisWave counts only mobs actually spawned.
                if (mob == null) continue;
                // Mobs are dealt round-robin over the points across all table entries, so wave 1's
                // five mobs land 2, 2 and 1. The wrap by 3 matches SURROUND_POINTS and the 2π/3
                // spacing above.
                double[] pt = spawnPts[idx % 3];
                if (spawnOne(level, mob, pt[0], pt[1], pt[2], info.adapted)) {
                    info.mobIds.add(mob.getUUID());
                }
                idx++;
            }
        }
        // If every spawn fails, mobIds stays empty and totalThisWave is 0; the next once-a-second
        // pass then treats the wave as finished and removes it without rewards.
        info.totalThisWave = info.mobIds.size();
        info.raidWave = waveLevel;
    }

    /** Starts a single (non-raid) wave of the given level around the player, unless one is already active. */
    public static void spawnInvasionWave(net.minecraft.server.level.ServerPlayer player, int waveLevel) {
        // A non-raid wave gets no boss bar and never waits for a next wave.
        if (ACTIVE_WAVES.containsKey(player.getUUID())) return;
        ServerLevel level = player.serverLevel();
        double cx = player.getX();
        double cy = player.getY();
        double cz = player.getZ();
        boolean adapted = player.getPersistentData().getBoolean(ADAPTED_TAG);
        WaveInfo info = new WaveInfo(cx, cy, cz, waveLevel, adapted, false);
        populateWave(level, info, waveLevel, cx, cy, cz);
        ACTIVE_WAVES.put(player.getUUID(), info);
        applyMark(player);
    }

    /** REMOVES THE LIVING WAVE MOBS (NO REWARDS). */
    private static void discardWaveMobs(ServerLevel level, WaveInfo info) {
        for (UUID mid : info.mobIds) {
            Entity en = level.getEntity(mid);
            if (en instanceof Mob mob && mob.isAlive()) mob.remove(Entity.RemovalReason.DISCARDED);
        }
    }

    /** ENDS THE RAID: REMOVES THE MOBS, CLEARS THE BOSS BAR AND HUD, REMOVES THE MARK AND THE WAVE. */
    private static void endRaid(net.minecraft.server.level.ServerPlayer player, WaveInfo info) {
        discardWaveMobs(player.serverLevel(), info);
        if (info.bar != null) info.bar.removeAllPlayers();
        syncHudOff(player);
        removeMark(player);
        ACTIVE_WAVES.remove(player.getUUID());
    }

    /**
     * PROGRESSIVE TOTAL RAID: AFTER THE DELAY, SPAWN THE NEXT WAVE (CAPPED AT THE MAX WAVE)
     * FOR A LIVING OWNER.
     */
    private static void advanceRaidWaves(MinecraftServer server, ServerLevel overworld, long gameTime) {
        if (ACTIVE_WAVES.isEmpty()) return;
        for (Map.Entry<UUID, WaveInfo> e : ACTIVE_WAVES.entrySet()) {
            WaveInfo info = e.getValue();
            if (!info.isRaid || !info.pendingNext || gameTime < info.nextWaveAt) continue;
            // pendingNext is cleared before the owner check, so a raid whose owner is offline or
            // dead is left empty with nothing pending, and the next lockChaseWaves pass sweeps it.
            info.pendingNext = false;
            net.minecraft.server.level.ServerPlayer owner = server.getPlayerList().getPlayer(e.getKey());
            if (owner == null || !owner.isAlive()) continue;
            // The cap keeps the wave number inside WAVE_TABLE's keys 1 to 13; a number missing
            // from the table would spawn nothing.
            int next = Math.min(info.raidWave + 1, CYCLE_DAYS);
            spawnRaidWave(owner, info, next);
            ProfessorSupportHandler.maybeSendSupport(owner, next);
        }
    }

    /** SYNCHRONIZE BOSS BAR PROGRESS (SHARE OF THIS WAVE'S MOBS STILL ALIVE). */
    private static void syncRaidHud(MinecraftServer server) {
        for (Map.Entry<UUID, WaveInfo> e : ACTIVE_WAVES.entrySet()) {
            WaveInfo info = e.getValue();
            if (info.bar == null) continue;
            net.minecraft.server.level.ServerPlayer owner = server.getPlayerList().getPlayer(e.getKey());
            int alive = 0;
            if (owner != null && owner.isAlive()) {
                ServerLevel wlevel = owner.serverLevel();
                for (UUID mid : info.mobIds) {
                    Entity en = wlevel.getEntity(mid);
                    if (en instanceof Mob && en.isAlive()) alive++;
                }
            }
            // Example: 11 spawned, 4 alive gives 0.36. An offline or dead owner counts as 0 alive.
            // Mobs are looked up in the owner's current level only.
            float progress = info.totalThisWave <= 0 ? 0.0F : (float) alive / info.totalThisWave;
            info.bar.setProgress(progress);
        }
    }

    /** Disposes a wave whose owner died or went offline: removes the mobs and clears the boss bar. */
    private static void disposeRaid(ServerLevel level, WaveInfo info) {
        discardWaveMobs(level, info);
        if (info.bar != null) {
            info.bar.removeAllPlayers();
        }
    }

    /** SHOWS THE INVASION HUD FOR THE GIVEN PLAYER. */
    private static void syncHudOn(net.minecraft.server.level.ServerPlayer player) {
        ModNetwork.sendToPlayer(player, new InvasionHudPacket(true));
    }

    /**
     * HEARTBEAT: RESENDS THE HUD-ON PACKET TO EVERY LIVING WAVE OWNER EVERY 20 TICKS,
     * SO THE HUD STAYS VISIBLE WHILE THE WAVE CONTINUES.
     */
    private static void syncHudHeartbeat(MinecraftServer server) {
        if (ACTIVE_WAVES.isEmpty()) return;
        for (Map.Entry<UUID, WaveInfo> e : ACTIVE_WAVES.entrySet()) {
            net.minecraft.server.level.ServerPlayer owner = server.getPlayerList().getPlayer(e.getKey());
            if (owner == null || !owner.isAlive()) continue;
            ModNetwork.sendToPlayer(owner, new InvasionHudPacket(true));
        }
    }

    /** CLOSE THE INVASION HUD FOR THE GIVEN PLAYER (FINISH/FAILURE). */
    private static void syncHudOff(net.minecraft.server.level.ServerPlayer player) {
        if (player == null) return;
        ModNetwork.sendToPlayer(player, new InvasionHudPacket(false));
    }

    /** CREATES THE MOB FOR A WAVE TABLE KEY; NULL FOR AN UNKNOWN KEY. */
    private static Mob createByKey(ServerLevel level, String key) {
        // Keys must match the WAVE_TABLE keys exactly.
        return switch (key) {
            case "goblin" -> ModEntities.GOBLIN.get().create(level);
            case "goblin_thrower" -> ModEntities.GOBLIN_THROWER.get().create(level);
            case "primitive_orc" -> ModEntities.PRIMITIVE_ORC.get().create(level);
            case "primitive_orc_shooter" -> ModEntities.PRIMITIVE_ORC_SHOOTER.get().create(level);
            case "primitive_orc_cannoneer" -> ModEntities.PRIMITIVE_ORC_CANNONEER.get().create(level);
            case "primitive_orc_shaman" -> ModEntities.PRIMITIVE_ORC_SHAMAN.get().create(level);
            case "troll" -> ModEntities.TROLL.get().create(level);
            case "primitive_orc_tactical" -> ModEntities.TACTICAL_ORC.get().create(level);
            case "primitive_orc_psionic" -> ModEntities.PSIONIC_ORC.get().create(level);
            default -> null;
        };
    }

    // ================== ADAPTED RESISTANCE ==================

    private static boolean isPrimitiveOrc(Mob mob) {
        // Only entity types of this namespace whose registry path starts with primitive_orc count.
        ResourceLocation rl = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        return rl != null && "renribex".equals(rl.getNamespace())
                && rl.getPath().startsWith("primitive_orc");
    }

    private static void applyAdaptedResistance(Mob mob, net.minecraft.server.level.ServerPlayer owner) {
        if (owner.getPersistentData().getBoolean(ADAPTED_TAG) && isPrimitiveOrc(mob)) {
            // Amplifier 0 is Resistance I, lasting until removed.
            mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));
        }
    }

    // ================== GOBLIN PIG MOUNT ==================

    /**
     * WHEN A GOBLIN (OR GOBLIN THROWER) JOINS THE LEVEL UNMOUNTED, IT RIDES A FREE PIG NEARBY,
     * OR A NEW PIG SPAWNED NEXT TO IT.
     */
    @SubscribeEvent
    public static void onGoblinSpawnWithPig(EntityJoinLevelEvent event) {
        Entity e = event.getEntity();
        if (e.level().isClientSide) return;
        if (!(e.level() instanceof ServerLevel sl)) return;
        if (!(e instanceof GoblinEntity) && !(e instanceof GoblinThrowerEntity)) return;
        Mob goblin = (Mob) e;
        // A goblin that already rides keeps its mount.
        if (goblin.isPassenger() || !goblin.isAlive()) return; // already riding or dead: ignore

        // Use a free pig within 8 blocks, otherwise spawn a new pig a few blocks away on the ground.
        Pig pig = null;
        // The first living pig without a rider in an 8-block-inflated box is used.
        for (Pig p : sl.getEntitiesOfClass(Pig.class, goblin.getBoundingBox().inflate(8.0))) {
            if (p.isAlive() && !p.isVehicle()) { pig = p; break; }
        }
        if (pig == null) {
            // Random angle, 1.5-4 blocks around the goblin, at ground Y.
            double ang = sl.random.nextDouble() * Math.PI * 2.0;
            double dist = 1.5 + sl.random.nextDouble() * 2.5;
            double px = goblin.getX() + Math.cos(ang) * dist;
            double pz = goblin.getZ() + Math.sin(ang) * dist;
            // May return the goblin's own Y if no ground is found within 12 blocks.
            double py = findGroundY(sl, px, goblin.getY(), pz);
            pig = EntityType.PIG.create(sl);
            if (pig == null) return;
            pig.moveTo(px, py, pz, sl.random.nextFloat() * 360.0F, 0.0F);
            sl.addFreshEntity(pig);
        }
        // The force flag makes the goblin mount regardless of the pig's usual riding checks.
        goblin.startRiding(pig, true);
    }

    // ================== WAVE END / VICTORY ==================

    /**
     * Handles player deaths during waves, goblin captain kill progression, and wave clears
     * (the last mob of a wave dies) with rewards. Clearing the max raid wave without dying
     * makes the owner ORC-ADAPTED.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        Entity dying = event.getEntity();
        if (dying.level().isClientSide) return;

        // DEATH OF THE PLAYER: THE WAVE IS MARKED AS FAILED (NO ADAPTED).
        if (dying instanceof net.minecraft.server.level.ServerPlayer sp) {
            WaveInfo wi = ACTIVE_WAVES.get(sp.getUUID());
            // Only read on a max-wave clear. lockChaseWaves disposes a dead owner's wave on its
            // next pass, so the flag counts only if the last mob of wave 13 dies before that pass.
            if (wi != null) wi.failedByDeath = true;
            return;
        }

        // The captain check runs before the wave lookup, so a captain that belongs to a wave
        // counts for both.
        if (!(dying instanceof Mob)) return;

        // CAPTAIN KILL PROGRESSION (kill 1 horn message, kill 2 engine message, kill 3 speedboat; then the count resets)
        if (dying instanceof GoblinCaptainEntity
                && event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer killer) {
            CompoundTag pd = killer.getPersistentData();
            String tag = "orc_captain_kills";
            // The stored count plus one; any value of 3 or more goes to the default branch.
            int kills = pd.getInt(tag) + 1;
            switch (kills) {
                case 1 -> killer.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                        "message.renribex.wave.fleet_horn")
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
                case 2 -> killer.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                        "message.renribex.wave.fleet_engine")
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
                default -> {
                    pd.putInt(tag, 0);
                    boolean spawned = SpeedboatPatrolHandler.triggerSpeedboat(killer);
                    killer.sendSystemMessage(net.minecraft.network.chat.Component.translatable(spawned
                                    ? "message.renribex.wave.speedboat"
                                    : "message.renribex.wave.no_shore")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
                }
            }
            // At 3 the default branch already stored 0, and this keeps it.
            if (kills < 3) pd.putInt(tag, kills);
        }

        // IS THE DEAD MOB A MEMBER OF A WAVE? 
        WaveInfo info = null;
        UUID ownerId = null;
        UUID dyingId = dying.getUUID();
        // The loop breaks right after the match and changes nothing in the map.
        for (Map.Entry<UUID, WaveInfo> e : ACTIVE_WAVES.entrySet()) {
            if (e.getValue().mobIds.contains(dyingId)) {
                info = e.getValue();
                ownerId = e.getKey();
                break;
            }
        }
        if (info == null) return;

        info.mobIds.remove(dyingId);
        if (!info.mobIds.isEmpty()) return;   // mobs remain

        // WAVE CLEARED (THE LAST MOB DIED).
        double x = dying.getX(), y = dying.getY(), z = dying.getZ();
        ServerLevel slevel = (ServerLevel) dying.level();
        // The causing entity, such as the shooter of a projectile. A death with no player cause
        // drops no rewards, but the raid still advances or ends.
        Player killerPlayer = event.getSource().getEntity() instanceof Player p ? p : null;
        net.minecraft.server.level.ServerPlayer owner = slevel.getServer().getPlayerList().getPlayer(ownerId);

        if (info.isRaid) {
            // TOTAL RAID: THE WAVE'S REWARDS DROP WHEN A PLAYER KILLS ITS LAST MOB.
            if (killerPlayer != null) {
                // Wave numbers outside the table drop nothing.
                List<ItemStack> rewards = REWARD_TABLE.getOrDefault(info.raidWave, List.of());
                for (ItemStack r : rewards) {
                    // Each drop gets a copy, so the stacks in REWARD_TABLE are never handed out.
                    ItemEntity drop = new ItemEntity(slevel, x, y + 0.5, z, r.copy());
                    drop.setGlowingTag(true);
                    slevel.addFreshEntity(drop);
                }
            }
            if (info.raidWave >= CYCLE_DAYS) {
                // MAX RAID VICTORY: 2 more diamonds as extra + ORC ADAPTED (ONLY WITHOUT DYING).
                if (killerPlayer != null) {
                    // Together with the table's 3, wave 13 drops 5 diamonds.
                    ItemEntity diamonds = new ItemEntity(slevel, x, y + 0.5, z, new ItemStack(Items.DIAMOND, 2));
                    diamonds.setGlowingTag(true);
                    slevel.addFreshEntity(diamonds);
                    killerPlayer.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                            "message.renribex.wave.max_cleared"));
                }
                // Adapted goes to the owner even when another player killed the last mob, and is
                // set only once.
                if (owner != null && !info.failedByDeath
                        && !owner.getPersistentData().getBoolean(ADAPTED_TAG)) {
                    owner.getPersistentData().putBoolean(ADAPTED_TAG, true);
                    owner.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                            "message.renribex.wave.adapted"));
                }
                if (killerPlayer != null) {
                    killerPlayer.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                            "message.renribex.raid.complete").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                }
                if (owner != null) endRaid(owner, info);
                else { if (info.bar != null) info.bar.removeAllPlayers(); ACTIVE_WAVES.remove(ownerId); }
                return;
            }
            // The next wave is spawned by @advanceRaidWaves after the delay.
            info.pendingNext = true;
            // advanceRaidWaves only runs on multiples of 20 ticks, so the real gap is 120 to 139
            // ticks. Example: cleared at gameTime 1005, due at 1125, spawned on the pass at 1140.
            info.nextWaveAt = slevel.getGameTime() + WAVE_GAP_TICKS;
            if (killerPlayer != null) {
                killerPlayer.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                        "message.renribex.raid.wave_cleared", info.raidWave)
                        .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
            }
            return;
        }

        // NORMAL WAVE: REWARDS OF THE WAVE (+ diamonds and message at the max wave).
        if (killerPlayer != null) {
            List<ItemStack> rewards = REWARD_TABLE.getOrDefault(info.raidWave, List.of());
            for (ItemStack reward : rewards) {
                ItemEntity drop = new ItemEntity(slevel, x, y + 0.5, z, reward.copy());
                drop.setGlowingTag(true);
                slevel.addFreshEntity(drop);
            }
            if (info.raidWave >= CYCLE_DAYS) {
                ItemEntity diamonds = new ItemEntity(slevel, x, y + 0.5, z, new ItemStack(Items.DIAMOND, 2));
                diamonds.setGlowingTag(true);
                slevel.addFreshEntity(diamonds);
                killerPlayer.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                        "message.renribex.wave.max_cleared"));
            }
            killerPlayer.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                    "message.renribex.wave.victory"));
        }

        // Non-raid waves have no boss bar, so only the mark and the entry are dropped.
        if (owner != null) removeMark(owner);
        ACTIVE_WAVES.remove(ownerId);
    }

    // ================== POSITION/SPAWN HELPERS ==================

    /** A point suitable for spawning is found around the given point; the mob is spawned glowing and persistent. */
    private static boolean spawnOne(ServerLevel level, Mob mob,
                                    double cx, double cy, double cz, boolean adapted) {
        if (mob == null) return false;
        double sx = cx, sy = cy, sz = cz;
        boolean ok = false;
        for (int attempt = 0; attempt < 8; attempt++) {
            // Random offset of up to ARENA_RADIUS blocks on each axis
            double ox = (level.getRandom().nextDouble() - 0.5) * (ARENA_RADIUS * 2.0);
            double oz = (level.getRandom().nextDouble() - 0.5) * (ARENA_RADIUS * 2.0);
            double tx = cx + ox, tz = cz + oz;
            double ty = findGroundY(level, tx, cy, tz);
            // Eight random tries within the arena offset, then the exact point, then give up. A
            // false return means the mob was never added to the level.
            if (isSpawnable(level, tx, ty, tz)) { sx = tx; sz = tz; sy = ty; ok = true; break; }
        }
        if (!ok) {
            double ty = findGroundY(level, cx, cy, cz);
            if (!isSpawnable(level, cx, ty, cz)) return false;
            sx = cx; sz = cz; sy = ty;
        }
        mob.moveTo(sx, sy, sz, level.getRandom().nextFloat() * 360.0F, 0.0F);
        mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, Integer.MAX_VALUE, 0, false, false));
        if (adapted && isPrimitiveOrc(mob)) {
            mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));
        }
        mob.setPersistenceRequired(); // prevent despawn
        level.addFreshEntity(mob);
        return true;
    }

    /** Can a mob stand here? (There is a solid floor + air for the body and head). */
    private static boolean isSpawnable(ServerLevel level, double x, double y, double z) {
        // The floor must be non-air and solid; body and head must be plain air, so water or plants
        // there reject the spot.
        BlockPos floor = BlockPos.containing(x, y - 1.0, z);
        BlockState fs = level.getBlockState(floor);
        if (fs.isAir() || !fs.isSolid()) return false;
        BlockPos body = BlockPos.containing(x, y, z);
        BlockPos head = BlockPos.containing(x, y + 1.0, z);
        return level.getBlockState(body).isAir() && level.getBlockState(head).isAir();
    }

    /** Searches up to 12 blocks downward from @refY for a non-air block and returns the Y above it; @refY if none. */
    private static double findGroundY(ServerLevel level, double x, double refY, double z) {
        BlockPos pos = BlockPos.containing(x, refY, z);
        for (int i = 0; i < 12; i++) {
            BlockPos below = pos.below(i);
            if (below.getY() < level.getMinBuildHeight()) break;
            // The first non-air block of any kind counts as ground, so leaves, water or plants
            // qualify. Example: refY 64.7 checks block Y 64 down to 53.
            if (!level.getBlockState(below).isAir()) return below.getY() + 1.0;
        }
        // Callers get refY back, an airborne height, when nothing is found; spawnOne rejects such
        // a spot through isSpawnable, while the pig spawn uses it as is.
        return refY;
    }

    /**
     * WHETHER THE PLAYER IS IN A WIDE AND OPEN SPACE: AT LEAST OPEN_AIR_RATIO OF THE 7x7x4 BOX
     * AROUND THE PLAYER MUST BE AIR.
     */
    private static boolean hasOpenArena(net.minecraft.server.level.ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // The center is the block above the feet; dy -1 to 2 covers feet level up to three blocks
        // above it.
        BlockPos center = player.blockPosition().above(1);
        int air = 0, total = 0;
        for (int dx = -ARENA_RADIUS; dx <= ARENA_RADIUS; dx++) {
            for (int dz = -ARENA_RADIUS; dz <= ARENA_RADIUS; dz++) {
                for (int dy = -1; dy <= 2; dy++) {
                    BlockPos b = center.offset(dx, dy, dz);
                    total++;
                    if (level.getBlockState(b).isAir()) air++;
                }
            }
        }
        // 7 x 7 x 4 is 196 blocks; 0.44 needs at least 87 of them to be air.
        return (double) air / total >= OPEN_AIR_RATIO;
    }
}
