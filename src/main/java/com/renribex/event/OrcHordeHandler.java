package com.renribex.event;

import com.renribex.ModEntities;
import com.renribex.config.OrcConfig;
import com.renribex.entity.OrcBaseEntity;
import com.renribex.world.OrcHordeData;
import com.renribex.world.OrcTruceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodic horde events.
 *
 * TRIGGER. Driven by the overworld clock (24000 ticks/day). OrcHordeData says
 * how many hordes are due by the current day; when that exceeds the number
 * already triggered, the horde starts and the count is persisted so a restart
 * cannot re-roll it. No horde starts while a truce is active.
 *
 * WARNING. When the horde starts, a horn sounds and a message is broadcast;
 * `WARNING_TICKS` pass before the first wave lands. Waves then land every
 * `WAVE_INTERVAL_TICKS` until `HORDE_DURATION_TICKS` have passed.
 *
 * BACKLOG CAP. `MAX_HORDE_LIVE` is a hard ceiling on how many horde mobs may be
 * alive at once. A wave is skipped when the cap is already reached, and a wave
 * never spawns more than the remaining room.
 *
 * SPAWN RING. Mobs spawn 56-96 blocks from the player. Horde mobs are retired
 * after MOB_LIFETIME_TICKS, or once they have been far from every player for
 * FAR_GRACE_TICKS.
 *
 * RESPAWN SHIELD. Players get RESPAWN_SHIELD_TICKS without waves after
 * respawning.
 */
@EventBusSubscriber(modid = "renribex")
public class OrcHordeHandler {

    /** In-game days between possible horde events. */
    private static final long HORDE_INTERVAL_DAYS = 14L;
    /** How long a horde lasts once it starts: one in-game day. */
    private static final long HORDE_DURATION_TICKS = 24000L;
    /** Warning lead time before the first wave is allowed to land. */
    private static final long WARNING_TICKS = 600L; // 30s

    /** Ticks between spawn waves during a horde. */
    private static final long WAVE_INTERVAL_TICKS = 400L; // 20s
    /** Horde mobs spawned per player per wave, at first. */
    private static final int WAVE_BASE_COUNT = 3;
    /** Each successive wave adds one mob to the per-player count... */
    private static final int WAVE_GROWTH_PER_WAVES = 12; // ...every 12 waves
    /** Ceiling on the per-player count of a wave. */
    private static final int WAVE_MAX_COUNT = 8;
    /** Hard ceiling on live horde mobs -- the backlog cap. */
    private static final int MAX_HORDE_LIVE = 70;

    /**
     * Spawn ring, in blocks from the player. Outer-only, so no mob spawns
     * right next to the player.
     */
    private static final double SPAWN_MIN_DIST = 56.0;
    private static final double SPAWN_MAX_DIST = 96.0;
    private static final int SPAWN_TRIES = 12;
    /** How far below the heightmap top a spot search digs for solid ground. */
    private static final int SPOT_SEARCH_DEPTH = 48;

    /** Despawn a horde mob this long after it spawns. */
    private static final long MOB_LIFETIME_TICKS = 3600L;

    /** A horde mob far from every player for this long has lost the player. */
    private static final double FAR_DIST = 192.0;
    private static final long FAR_GRACE_TICKS = 600L; // 30s

    /** Full threat scan + patrol, once a second. */
    private static final long PATROL_INTERVAL = 20L;
    /** Marching progress report, once a minute. */
    private static final long HEAD_REPORT_INTERVAL = 1200L;
    /** Re-targeting cadence for horde mobs. */
    private static final long PUSH_INTERVAL = 40L;
    /**
     * Re-pathing throttle. A mob in long-range march mode gets its navigation
     * order refreshed this often.
     */
    private static final long REPATH_INTERVAL = 100L;
    /** Lead point for long-range march navigation, in blocks ahead of the mob. */
    private static final double NAV_STEP = 20.0;
    /** Within this distance of a player, the mob targets that player directly. */
    private static final double ENGAGE_DIST = 32.0;
    /** Respawn immunity, in ticks (15s). */
    private static final long RESPAWN_SHIELD_TICKS = 300L;
    private static final double RESPAWN_SHIELD_RADIUS = 32.0; // unused

    /** Primitive-era horde pool. */
    private static final List<Supplier<? extends EntityType<?>>> PRIMITIVE_POOL = List.of(
            ModEntities.PRIMITIVE_ORC,
            ModEntities.PRIMITIVE_ORC_SHOOTER,
            ModEntities.PRIMITIVE_ORC_CANNONEER,
            ModEntities.PRIMITIVE_ORC_SHAMAN,
            ModEntities.PSIONIC_ORC,
            ModEntities.TACTICAL_ORC,
            ModEntities.TROLL);

    /** Wasteland-era horde pool. */
    private static final List<Supplier<? extends EntityType<?>>> WASTELAND_POOL = List.of(
            ModEntities.ORC_REAPER,
            ModEntities.ORC_GHOST,
            ModEntities.ORC_MARAUDER,
            ModEntities.ORC_BUTCHER,
            ModEntities.ORC_ZOMBIE_SLAYER,
            ModEntities.ORC_BLOODLINE_HUNTER,
            ModEntities.ORC_WOLFPELT);

    /** From this horde ordinal on, every non-goblin draw comes from the wasteland pool. */
    private static final int RATIO_FULL_WASTELAND_ORDINAL = 7;
    /** Primitive share of the first horde. */
    private static final double RATIO_FIRST_PRIMITIVE = 0.7;

    /** Share of horde mobs that are goblins. */
    private static final double GOBLIN_SHARE = 0.4;

    // ── Transient state ────────────────────────────────────────────────────
    /** Server-game-time the active horde started; -1 while inactive. */
    /** Overworld day of the last tick, for the truce's day rollover; -1 before the first tick. */
    private static long lastDay = -1L;
    private static long hordeStartTick = -1L;
    /** Which horde this is (1 = first). */
    private static int hordeOrdinal = 0;
    private static long nextWaveTick = 0L;
    private static int waveIndex = 0;
    /** Respawn immunity bookkeeping: player UUID -> tick it expires. Transient. */
    private static final Map<UUID, Long> RESPAWN_SHIELD = new HashMap<>();

    /** Live horde mobs at the last patrol, for the cap accounting. */
    private static int lastLiveCount = 0;
    /** Why the most recent spawnOne call declined to make a mob, for tuning. */
    private static String lastFailReason = "-";


    private static final Logger LOGGER = LoggerFactory.getLogger("OrcHorde");

    /* ─────────────────────────────────────────────────────────────────────
     * Tick — trigger, warn, wave, track, retire
     * ───────────────────────────────────────────────────────────────────── */

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;
        ServerLevel overworld = server.overworld();
        // All horde timing runs on the overworld clock, even for players and mobs in other
        // dimensions.
        long gameTime = overworld.getGameTime();

        // The truce schedule advances on every overworld day rollover, before the trigger reads it.
        long day = gameTime / 24000L;
        if (lastDay >= 0L && day != lastDay) OrcTruceData.get(overworld).onDayRollover(day, overworld.getRandom(), server);
        lastDay = day;

        // The trigger runs before the active step, so a horde started this tick is already active
        // when tickActive checks it, at elapsed 0 and inside the warning.
        tickTrigger(server, overworld, gameTime);
        tickActive(server, overworld, gameTime);

        // Roster patrol runs once a second while a horde is up, and also after it
        // ends as long as horde mobs are still alive.
        if (gameTime % PATROL_INTERVAL == 0L && (hordeStartTick >= 0L || lastLiveCount > 0)) {
            // The returned count is what the next wave's cap budget reads. Once a patrol returns 0
            // after the horde has ended, patrols stop until the next horde.
            lastLiveCount = patrol(server, overworld, gameTime);
        }
    }

    private static void tickTrigger(MinecraftServer server, ServerLevel overworld, long gameTime) {
        // No trigger checks while a horde is already running.
        if (hordeStartTick >= 0L) return;

        OrcHordeData data = OrcHordeData.get(overworld);
        // Days are whole 24000-tick periods of game time, e.g. tick 340000 is day 14.
        long worldDay = gameTime / 24000L;
        long due = OrcHordeData.dueCountAt(worldDay);
        if (due <= data.getTriggeredCount()) return;

        // A horde that comes due inside a truce does not fire -- and it is not
        // marked -- so it starts once the truce has ended.
        if (OrcTruceData.get(overworld).isTruceActive()) return;

        // The count is stored before the horde starts, so a restart does not start it again. The
        // running horde's own clock and wave state live only in static fields.
        data.markTriggered(due);
        // One horde starts, numbered by due, even if more than one came due since the last check
        // (for example across a long truce).
        startHorde(server, gameTime, (int) due);
    }

    private static void tickActive(MinecraftServer server, ServerLevel overworld, long gameTime) {
        if (hordeStartTick < 0L) return;

        long elapsed = gameTime - hordeStartTick;
        // The end check comes first, so no wave lands on the final tick. With a 600-tick warning
        // and 400-tick spacing, waves land at elapsed 600, 1000, ... 23800, 59 in all.
        if (elapsed >= HORDE_DURATION_TICKS) {
            endHorde(server, gameTime);
            return;
        }

        // The warning lead-up: no waves yet.
        if (elapsed < WARNING_TICKS) return;

        if (gameTime < nextWaveTick) return;
        // The next slot is set from now rather than from the previous slot, so a late tick shifts
        // every later wave instead of bunching them.
        nextWaveTick = gameTime + WAVE_INTERVAL_TICKS;
        spawnWave(server, overworld, gameTime);
        // Incremented after the spawn, so logs and growth see waves as 0-based.
        waveIndex++;
    }

    /* ─────────────────────────────────────────────────────────────────────
     * Start / end
     * ───────────────────────────────────────────────────────────────────── */

    private static void startHorde(MinecraftServer server, long gameTime, int ordinal) {
        hordeStartTick = gameTime;
        hordeOrdinal = ordinal;
        waveIndex = 0;
        nextWaveTick = gameTime + WARNING_TICKS; // first wave lands when the warning expires
        // Patrol recounts every 20 ticks, long before the first wave at +600, so leftover mobs
        // from an earlier horde are back in the count by then.
        lastLiveCount = 0;
        LOGGER.info("[OrcHorde] horde #{} started at tick {} (primitive {}%, warn {}t, wave every {}t, cap {}, duration {}t)",
                ordinal, gameTime, (int) Math.round(primitiveRatio(ordinal) * 100.0),
                WARNING_TICKS, WAVE_INTERVAL_TICKS,
                MAX_HORDE_LIVE, HORDE_DURATION_TICKS);

        // Horn for every player in every level.
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer p : level.players()) {
                // Played at each player's position with no excluded player, so players standing
                // together hear one horn per player.
                level.playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 6.0F, 0.8F);
            }
        }
        broadcast(server, Component.translatable("message.renribex.horde.start", ordinal)
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
    }

    private static void endHorde(MinecraftServer server, long gameTime) {
        // Only the clock is cleared. Live horde mobs stay, and patrol keeps retiring them while
        // the last count is above zero.
        hordeStartTick = -1L;
        broadcast(server, Component.translatable("message.renribex.horde.end")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
    }

    private static void broadcast(MinecraftServer server, Component message) {
        server.getPlayerList().broadcastSystemMessage(message, false);
    }

    /* ─────────────────────────────────────────────────────────────────────
     * Waves
     * ───────────────────────────────────────────────────────────────────── */

    /**
     * Drop one wave: for each eligible player, up to the per-player count of
     * mobs in the spawn ring around them, within the remaining cap budget.
     */
    private static void spawnWave(MinecraftServer server, ServerLevel overworld, long gameTime) {
        // This is the count from the most recent patrol, at most 19 ticks old. Mobs added during
        // this wave are tracked only by the local budget.
        int live = lastLiveCount;
        if (live >= MAX_HORDE_LIVE) {
            LOGGER.info("[OrcHorde] wave {} skipped: live {} >= cap {}", waveIndex, live, MAX_HORDE_LIVE);
            return;
        }
        int budget = MAX_HORDE_LIVE - live;
        // Grows by one every 12 waves: waves 0-11 get 3, 12-23 get 4, and the last wave of a horde
        // (58) gets 3 + 58/12 = 7.
        int perPlayer = Math.min(WAVE_MAX_COUNT,
                WAVE_BASE_COUNT + waveIndex / WAVE_GROWTH_PER_WAVES);
        double primitiveRatio = primitiveRatio(hordeOrdinal);
        int eligible = 0, total = 0, spawned = 0, failed = 0;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Players are served in player-list order, so when the budget runs out, later players
            // in the list get nothing this wave.
            if (budget <= 0) break;
            total++;
            if (!isEligible(player, overworld, gameTime)) continue;
            eligible++;
            // A failed attempt spends no budget, so a player whose ring has no ground just gets
            // fewer mobs.
            for (int i = 0; i < perPlayer && budget > 0; i++) {
                if (spawnOne(overworld, player, gameTime, primitiveRatio)) {
                    budget--;
                    spawned++;
                } else {
                    failed++;
                }
            }
        }
        // Only the last failure reason is kept, and it is printed only when nothing spawned at
        // all.
        String reason = (spawned == 0 && failed > 0) ? "  reason: " + lastFailReason : "";
        LOGGER.info("[OrcHorde] wave {}: eligible {}/{}, per-player {}, live {}, budget {}, spawned {}, failed {}{}",
                waveIndex, eligible, total, perPlayer, live, budget, spawned, failed, reason);
    }

    /**
     * Whether a player should receive a wave. Players in other dimensions and
     * players under respawn immunity are skipped WITHOUT consuming budget.
     */
    private static boolean isEligible(ServerPlayer player, ServerLevel overworld, long gameTime) {
        // Only overworld players pass this, so the dimension check below is only ever asked about
        // the overworld.
        if (player.level() != overworld) return false;
        if (player.isSpectator() || !player.isAlive()) return false;
        Long shieldedUntil = RESPAWN_SHIELD.get(player.getUUID());
        if (shieldedUntil != null) {
            if (gameTime < shieldedUntil) return false;
            // Expired shields are dropped lazily here, when the player is next considered for a
            // wave.
            RESPAWN_SHIELD.remove(player.getUUID());
        }
        // A dimension excluded in the config gets no horde.
        return OrcConfig.isDimensionAllowed(player.level().dimension().location());
    }

    /** Try to spawn one horde mob in the spawn ring. */
    private static boolean spawnOne(ServerLevel level, ServerPlayer player, long gameTime, double primitiveRatio) {
        // ── Find a landing point ───────────────────────────────────────────
        double cx = 0, cy = 0, cz = 0;
        boolean found = false;
        double lastTx = 0, lastTz = 0;
        // Up to SPAWN_TRIES random columns are probed. The first one with standable ground wins.
        for (int attempt = 0; attempt < SPAWN_TRIES; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2;
            // Distance is uniform in radius, not in area, so spawns are denser per block near the
            // 56-block inner edge than near 96.
            double dist = SPAWN_MIN_DIST
                    + level.getRandom().nextDouble() * (SPAWN_MAX_DIST - SPAWN_MIN_DIST);
            double tx = player.getX() + Math.cos(angle) * dist;
            double tz = player.getZ() + Math.sin(angle) * dist;
            lastTx = tx; lastTz = tz;
            double ty = findStandingY(level, tx, tz);
            if (Double.isNaN(ty)) continue;
            cx = tx; cy = ty; cz = tz;
            found = true;
            break;
        }
        if (!found) {
            lastFailReason = String.format(
                    "%d probes all failed; last was (%d, y?, %d) at %.0f~%.0f blocks out",
                    SPAWN_TRIES, (int) lastTx, (int) lastTz, SPAWN_MIN_DIST, SPAWN_MAX_DIST);
            return false;
        }
        // Cleared once a spot is found, so a later type or add failure replaces it with its own
        // reason.
        lastFailReason = "-";

        EntityType<?> type = pickType(level, primitiveRatio);
        Entity spawned = type.create(level);
        if (!(spawned instanceof Mob mob)) {
            lastFailReason = "type.create() returned null or non-Mob for " + type;
            return false;
        }
        mob.moveTo(cx, cy, cz, level.getRandom().nextFloat() * 360F, 0.0F);
        CompoundTag tag = mob.getPersistentData();
        // Tags go on before addFreshEntity, so patrol and server-start cleanup recognise the mob
        // from its first tick. Persistent data is saved with the entity.
        tag.putBoolean("orc_horde_member", true);
        // This is an absolute expiry tick. A mob spawned at tick 100000 is retired at the first
        // patrol at or after 103600.
        tag.putLong("orc_horde_expire", gameTime + MOB_LIFETIME_TICKS);

        if (!level.addFreshEntity(mob)) {
            lastFailReason = "addFreshEntity() rejected (EntityJoinLevelEvent canceled by another mod?)";
            return false;
        }
        return true;
    }

    /**
     * Primitive share at the given ordinal, falling linearly from
     * RATIO_FIRST_PRIMITIVE at the first horde to 0.0 at
     * RATIO_FULL_WASTELAND_ORDINAL.
     */
    static double primitiveRatio(int ordinal) {
        // Ordinals below 1 count as the first horde. Ordinal 1 gives 0.7, 4 gives 0.7*3/6 = 0.35,
        // and 7 or more gives 0.
        int n = Math.max(1, ordinal);
        if (n >= RATIO_FULL_WASTELAND_ORDINAL) return 0.0;
        return RATIO_FIRST_PRIMITIVE * (RATIO_FULL_WASTELAND_ORDINAL - n)
                / (RATIO_FULL_WASTELAND_ORDINAL - 1);
    }

    /** Random pick from the primitive or wasteland era, goblins included. */
    private static EntityType<?> pickType(ServerLevel level, double primitiveRatio) {
        RandomSource rnd = level.getRandom();
        // The era is drawn before the goblin roll, so goblins follow the same primitive/wasteland
        // split. At ratio 0.7, primitive non-goblins are 0.7*0.6 = 42% of draws.
        boolean primitive = rnd.nextDouble() < primitiveRatio;
        // Goblins are drawn from the era's own pool.
        if (rnd.nextDouble() < GOBLIN_SHARE) {
            return primitive
                    ? OrcBaseEntity.randomPrimitiveGoblin(rnd)
                    : OrcBaseEntity.randomWastelandGoblin(rnd);
        }
        List<Supplier<? extends EntityType<?>>> pool;
        if (primitive) {
            pool = PRIMITIVE_POOL;
        } else {
            pool = WASTELAND_POOL;
        }
        // Uniform within a pool: each of the seven entries has the same chance.
        return pool.get(rnd.nextInt(pool.size())).get();
    }

    /* ─────────────────────────────────────────────────────────────────────
     * Roster patrol
     * ───────────────────────────────────────────────────────────────────── */

    /**
     * Walks every live horde mob: retires anything past its lifetime or away
     * from every player for too long, and pushes the rest toward the nearest
     * player. Returns the surviving count for the cap accounting.
     */
    private static int patrol(MinecraftServer server, ServerLevel overworld, long gameTime) {
        // Every level is scanned because horde mobs can leave the overworld. Only loaded entities
        // are seen, so mobs in unloaded chunks are neither counted nor retired until loaded again.
        List<Mob> hordeMobs = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Mob mob
                        && mob.getPersistentData().getBoolean("orc_horde_member")) {
                    hordeMobs.add(mob);
                }
            }
        }

        // Re-targeting runs only every PUSH_INTERVAL ticks.
        boolean push = gameTime % PUSH_INTERVAL == 0L;
        // Retirements are collected first and applied after the walk, so the returned count can
        // subtract them.
        List<Mob> toRemove = new ArrayList<>();

        for (Mob mob : hordeMobs) {
            CompoundTag tag = mob.getPersistentData();

            // Expiry is checked before anything else. A missing key reads as 0, which is already
            // past.
            if (gameTime >= tag.getLong("orc_horde_expire")) {
                toRemove.add(mob);
                continue;
            }
            if (isFarFromEveryPlayer(server, mob)) {
                long farSince = tag.getLong("orc_horde_far_since");
                // 0 means "not far". The first far patrol records the tick, and the mob is retired
                // on the first patrol 600 or more ticks later.
                if (farSince == 0L) {
                    tag.putLong("orc_horde_far_since", gameTime);
                } else if (gameTime - farSince >= FAR_GRACE_TICKS) {
                    toRemove.add(mob); // far from every player past the grace period
                    continue;
                }
            } else if (tag.getLong("orc_horde_far_since") != 0L) {
                // Coming back within FAR_DIST resets the grace, so the 600 ticks must be
                // continuous.
                tag.putLong("orc_horde_far_since", 0L);
            }

            // Runs only on ticks divisible by 40, and patrol itself only runs on multiples of 20.
            if (push) pushTowardNearestPlayer(server, mob, gameTime);
        }

        for (Mob mob : toRemove) {
            if (mob.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.LARGE_SMOKE,
                        mob.getX(), mob.getY() + 0.8, mob.getZ(),
                        6, 0.3, 0.4, 0.3, 0.01);
            }
            mob.remove(Entity.RemovalReason.DISCARDED);
        }

        // Uses the full roster, including mobs retired in this pass, so the logged live count can
        // exceed the returned one.
        if (gameTime % HEAD_REPORT_INTERVAL == 0L && !hordeMobs.isEmpty()) {
            // Closest approach of any horde mob to any player, for tuning.
            double closest = Double.MAX_VALUE;
            for (Mob mob : hordeMobs) {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    if (p.isSpectator() || p.level() != mob.level()) continue;
                    double d = p.distanceTo(mob);
                    if (d < closest) closest = d;
                }
            }
            LOGGER.info("[OrcHorde] live {}, closest horde mob is {} blocks from the nearest player",
                    hordeMobs.size(),
                    closest == Double.MAX_VALUE ? "n/a" : String.format("%.0f", closest));
        }

        // This is the survivor count that the next wave's budget reads.
        return hordeMobs.size() - toRemove.size();
    }

    /**
     * Within ENGAGE_DIST of the nearest player the mob targets that player.
     * Farther out, every REPATH_INTERVAL ticks it is sent to a lead point up to
     * NAV_STEP blocks toward the player.
     */
    private static void pushTowardNearestPlayer(MinecraftServer server, Mob mob, long gameTime) {
        ServerPlayer nearest = null;
        double bestSqr = Double.MAX_VALUE;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Same-level players only, so a mob in a dimension with no players gets no orders.
            if (p.isSpectator() || !p.isAlive() || p.level() != mob.level()) continue;
            double d = p.distanceToSqr(mob);
            if (d < bestSqr) { bestSqr = d; nearest = p; }
        }
        if (nearest == null) return;

        // Engaged: target the player directly.
        if (bestSqr <= ENGAGE_DIST * ENGAGE_DIST) {
            mob.setTarget(nearest);
            return;
        }

        // Marching: walk to the lead point, throttled to REPATH_INTERVAL.
        if (gameTime % REPATH_INTERVAL < PUSH_INTERVAL) {
            double dx = nearest.getX() - mob.getX();
            double dz = nearest.getZ() - mob.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Guards the division below when the player is straight above or below the mob.
            if (dist > 1.0e-4) {
                // Beyond ENGAGE_DIST the horizontal gap is usually over 20, so the step is
                // normally the full 20 blocks. The target keeps the mob's own Y, and navigation
                // works out the height.
                double step = Math.min(NAV_STEP, dist);
                mob.getNavigation().moveTo(
                        mob.getX() + dx / dist * step,
                        mob.getY(),
                        mob.getZ() + dz / dist * step,
                        1.0);
            }
        }
    }

    /** True when no non-spectator player in the mob's level is within FAR_DIST. */
    private static boolean isFarFromEveryPlayer(MinecraftServer server, Mob mob) {
        // Compared squared: 192 blocks is 36864.
        double sqr = FAR_DIST * FAR_DIST;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Spectators do not count as nearby, and a mob in a level with no players is always
            // far.
            if (p.isSpectator() || p.level() != mob.level()) continue;
            if (p.distanceToSqr(mob) <= sqr) return false;
        }
        return true;
    }

    /* ─────────────────────────────────────────────────────────────────────
     * Spawn-spot safety
     * ───────────────────────────────────────────────────────────────────── */

    /**
     * Finds a standable Y in the column at (x, z), searching down from the
     * heightmap top by up to SPOT_SEARCH_DEPTH blocks, or NaN.
     */
    private static double findStandingY(ServerLevel level, double x, double z) {
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        // MOTION_BLOCKING_NO_LEAVES so the search does not start on top of a tree.
        int start = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        // A column with no blocking block above the bottom of the world has nothing to stand on.
        if (start <= level.getMinBuildHeight() + 1) return Double.NaN;
        // Keeps the floor cell at or above the minimum build height. E.g. a start of 70 scans feet
        // Y 70 down to 22.
        int lowest = Math.max(level.getMinBuildHeight() + 1, start - SPOT_SEARCH_DEPTH);
        // The first candidate is the heightmap top, whose floor is the topmost blocking block.
        // Lower candidates find caves or gaps under overhangs.
        for (int gy = start; gy >= lowest; gy--) {
            // Returned as a whole-block Y, so the mob stands exactly on top of the floor block.
            if (isSpawnable(level, x, gy, z)) return gy;
        }
        return Double.NaN;
    }

    /** Solid footing and two free body cells at (x, feetY, z). */
    private static boolean isSpawnable(ServerLevel level, double x, double y, double z) {
        BlockPos floor = BlockPos.containing(x, y - 1, z);
        BlockState fs = level.getBlockState(floor);
        // Fluids and non-solid blocks such as plants are rejected, so water and lava surfaces
        // never count as footing.
        if (fs.isAir() || !fs.isSolid()) return false;

        BlockPos body = BlockPos.containing(x, y, z);
        BlockPos head = BlockPos.containing(x, y + 1, z);
        // Only two air cells are required, so nothing checks headroom for mob types taller than
        // two blocks.
        return level.getBlockState(body).isAir() && level.getBlockState(head).isAir();
    }

    /* ─────────────────────────────────────────────────────────────────────
     * Respawn immunity
     * ───────────────────────────────────────────────────────────────────── */

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        long now = sp.serverLevel().getGameTime();
        // A second respawn inside the window replaces the expiry rather than adding to it.
        RESPAWN_SHIELD.put(sp.getUUID(), now + RESPAWN_SHIELD_TICKS);
    }

    /* ─────────────────────────────────────────────────────────────────────
     * Server start — the horde is transient, the trigger count is not
     * ───────────────────────────────────────────────────────────────────── */

    /**
     * Server start clears any leftover horde mobs. The persisted trigger count
     * is NOT touched, so an already-triggered horde is not rolled again.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        int removed = 0;
        for (ServerLevel level : server.getAllLevels()) {
            // Horde mobs keep their tags in saved chunks, so this sweep removes any that are
            // loaded when the server starts.
            List<Entity> all = new ArrayList<>();
            level.getAllEntities().forEach(all::add);
            for (Entity e : all) {
                if (e instanceof Mob mob
                        && mob.getPersistentData().getBoolean("orc_horde_member")) {
                    mob.remove(Entity.RemovalReason.DISCARDED);
                    removed++;
                }
            }
        }
        if (removed > 0) {
            LOGGER.info("[OrcHorde] cleared {} leftover horde mobs on server start", removed);
        }
        // Shields, the horde clock, the last day and the cap count are kept only in memory, and
        // clearing them stops a new server from inheriting them.
        RESPAWN_SHIELD.clear();
        lastLiveCount = 0;
        hordeStartTick = -1L;
        lastDay = -1L;
    }

    /* ─────────────────────────────────────────────────────────────────────
     * Read API for the admin commands
     * ───────────────────────────────────────────────────────────────────── */

    public static boolean isActive() {
        return hordeStartTick >= 0L;
    }

    public static int currentOrdinal() {
        // Reports 0 while idle, even though hordeOrdinal still holds the last value.
        return hordeStartTick >= 0L ? hordeOrdinal : 0;
    }

    /** Ticks left until the active horde retires, or -1 if none is running. */
    public static long remainingTicks(ServerLevel overworld) {
        if (hordeStartTick < 0L) return -1L;
        // Clamped because the duration can be reached before tickActive has ended the horde.
        return Math.max(0L, HORDE_DURATION_TICKS
                - (overworld.getGameTime() - hordeStartTick));
    }

    /** Hordes that have already been triggered. */
    public static long triggeredCount(ServerLevel overworld) {
        return OrcHordeData.get(overworld).getTriggeredCount();
    }

    /** In-game days until the next horde comes due. */
    public static long daysUntilNext(ServerLevel overworld) {
        long worldDay = overworld.getGameTime() / 24000L;
        long due = OrcHordeData.dueCountAt(worldDay);
        // The next due day is taken as (due + 1) * 14. At day 30 with due 2 that is day 42, so 12
        // days away.
        long next = (due + 1) * HORDE_INTERVAL_DAYS;
        return next - worldDay;
    }

    /** Forces a horde regardless of the trigger clock. Admin command path. */
    public static boolean forceStart(MinecraftServer server, int ordinal) {
        if (hordeStartTick >= 0L) return false;
        // The persisted trigger count is not touched, so a forced horde leaves the regular
        // schedule as it is. Ordinals below 1 become 1.
        startHorde(server, server.overworld().getGameTime(), Math.max(1, ordinal));
        return true;
    }

    /** Ends the running horde now. Admin command path. */
    public static boolean forceStop(MinecraftServer server) {
        if (hordeStartTick < 0L) return false;
        // As with a natural end, leftover mobs stay until expiry or the far rule retires them.
        endHorde(server, server.overworld().getGameTime());
        return true;
    }

    /** Clears every horde mob in the world now. Returns how many were removed. */
    public static int forceClearMobs(MinecraftServer server) {
        int removed = 0;
        for (ServerLevel level : server.getAllLevels()) {
            List<Entity> all = new ArrayList<>();
            level.getAllEntities().forEach(all::add);
            for (Entity e : all) {
                if (e instanceof Mob mob
                        && mob.getPersistentData().getBoolean("orc_horde_member")) {
                    mob.remove(Entity.RemovalReason.DISCARDED);
                    removed++;
                }
            }
        }
        // Zeroing stops patrols while no horde is running and gives the next wave the full cap.
        lastLiveCount = 0;
        return removed;
    }
}
