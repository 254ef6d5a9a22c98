package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.ModBlocks;
import com.renribex.ModEntities;
import com.renribex.block.OrcOutpostBlock;
import com.renribex.network.ModNetwork;
import com.renribex.network.OrcOutpostInfoPacket;
import com.renribex.world.HomeGuard;
import com.renribex.world.OrcOutpostData;
import com.renribex.world.OrcOutpostType;
import com.renribex.world.OrcTruceData;
import com.renribex.world.ProfessorFlagData;
import com.renribex.world.ProfessorGlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;

/**
 * Orc Outposts / Strongholds.
 *
 * - An outpost is an orc flag block (OrcOutpostBlock) tracked in OrcOutpostData.
 * - Random flags are planted in unclaimed 4x4-chunk cells around players, and occasionally
 *   in a ring 128-256 blocks around a player. A successful cell placement claims that cell.
 *   Flags never appear near other outposts, Professor facilities, settlements, villagers,
 *   the world spawn, player beds or player homes.
 * - No random flags are planted during the first week or while an Orc Truce (OrcTruceData)
 *   is active.
 * - An outpost keeps up a patrol garrison while a player is within 48 blocks.
 * - Removal is a timed event: a 30s prep phase, after which a reinforcement wave spawns
 *   around the flag that must be killed within 90s for the flag to fall.
 */
@EventBusSubscriber(modid = "renribex")
public class OrcOutpostHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    // ---- Tunables ----------------------------------------------------------
    private static final long SPAWN_CHECK_INTERVAL = 600L; // ticks (~30s) per player roll, 3% chance each roll
    private static final double SPAWN_CHANCE = 0.03;
    private static final double SPAWN_MIN_DIST = 128.0;
    private static final double SPAWN_MAX_DIST = 256.0;
    private static final double OUTPOST_MIN_SEPARATION = 320.0;
    private static final double PROFESSOR_FACILITY_CLEARANCE = 96.0;
    private static final double SETTLEMENT_CLEARANCE = 96.0; // distance from Professor pressure cities / captured villages
    private static final double SPAWN_EXCLUSION_RADIUS = 320.0; // never spawn near world spawn / player respawn points

    // ---- Balance -----------------------------------------------------------
    // No random outposts are planted during this many in-game days.
    private static final long OUTPOST_GRACE_DAYS = 7L;
    // Flags never spawn above this Y - keeps them off high mountain tops.
    private static final int MAX_SURFACE_Y = 100;
    // Coldest a biome may be to host an outpost: a spot below this base temperature is rejected.
    private static final float MIN_BIOME_TEMPERATURE = 0.15F;
    // A 4x4 *chunk* cell: each cell may claim at most one outpost.
    private static final int CELL_CHUNKS_SHIFT = 2;
    // Run the cell settlement every 100 ticks.
    private static final long CELL_SETTLE_INTERVAL = 100L;
    // Check cells in a 3x3 block around each player so we settle as they explore.
    private static final int CELL_SCAN_RADIUS = 1;
    // Per-cell settlement attempts; once used up the cell is not tried again.
    private static final int CELL_MAX_ATTEMPTS = 4;
    // Candidate columns sampled per cell attempt (cheap surface checks only).
    private static final int CELL_CANDIDATES = 8;
    // Spawn-clearance radii (blocks): never appear this close to a player / bed.
    private static final double SPAWN_PLAYER_CLEARANCE = 20.0;
    private static final double FACILITY_BED_CLEARANCE = 32.0;
    // Patrol safety radii.
    private static final double PATROL_PLAYER_CLEARANCE = 16.0;
    private static final double PATROL_HOME_CLEARANCE = 16.0; // keep patrol spots out of player home areas
    // Periodically audit existing flags against home/facility clearance and withdraw them.
    private static final long HOME_AUDIT_INTERVAL = 600L;
    /**
     * Starting at -600 makes the first overworld tick at game time 0 or later run an audit.
     */
    private static long lastHomeAudit = -600L;
    // Per-player cooldown between successful spawn rolls.
    private static final long PLAYER_SPAWN_COOLDOWN = 20L * 60L * 4L; // 4 min per player
    private static final double STRONGHOLD_RATIO = 0.30;
    private static final String TAG_LAST_SPAWN = "orc_outpost_last_spawn";
    private static final double PATROL_TRIGGER = 48.0;
    // Max vertical distance (blocks) between a spawn spot and its origin height.
    private static final int MAX_SPAWN_Y_DIFF = 8;
    private static final int SPAWN_TRIES = 12;

    // ---- Garrison throttle -------------------------------------------------
    // Re-check patrol health every 100 ticks.
    private static final long GARRISON_INTERVAL = 100L;

    // ---- Removal tuning ----------------------------------------------------
    // Prep phase length before the reinforcements arrive.
    private static final int PREP_TICKS = 600;       // 30s
    // Defense phase length: the reinforcements must be killed within this time.
    private static final int DEFENSE_TIMEOUT_TICKS = 1800; // 90s
    // The attempt dies if the player drifts too far from the flag.
    private static final double ABANDON_DIST = 96.0;
    // Leash checks on the reinforcements run once a second.
    private static final int LEASH_CHECK_INTERVAL = 20;
    // Send the HUD/progress packet at 4 Hz while a removal is active.
    private static final int PROGRESS_SYNC_TICKS = 5;

    // During the defense phase, pull in reinforcements (FOLLOW_RANGE boost).
    private static final int REINFORCE_OUTPOST = 6;
    private static final int REINFORCE_STRONGHOLD = 10;
    private static final double REINFORCE_DIST_MIN = 6.0;
    private static final double REINFORCE_DIST_MAX = 16.0;
    private static final double REINFORCE_FOLLOW_BONUS = 48.0;
    private static final ResourceLocation REINFORCE_FOLLOW_ID =
            ResourceLocation.fromNamespaceAndPath("renribex", "orc_reinforce_chase");

    // Teleport leash for reinforcements.
    private static final double CHASE_REGROUP_DIST = 40.0;
    private static final double CHASE_REGROUP_MIN = 10.0;
    private static final double CHASE_REGROUP_MAX = 20.0;
    private static final double CHASE_STUCK_MIN_DIST = 20.0;
    private static final int CHASE_STUCK_SECONDS = 4;
    private static final int CHASE_MAX_FAILED_REGROUP = 15;

    /**
     * The info packet uses 0 for no active removal.
     */
    private static final int PHASE_PREP = 1;
    private static final int PHASE_DEFENSE = 2;

    // ---- State -------------------------------------------------------------
    /** Active demolish attempts, keyed by the player doing the prep. */
    private static final Map<UUID, RemovalTask> REMOVALS = new HashMap<>();

    /**
     * Transient per-cell settlement-attempt counts (cellKey -> tries), used by the background
     * 4x4-cell settler (settleCellsAroundPlayers).
     */
    private static final Map<Long, Integer> CELL_ATTEMPTS = new HashMap<>();

    /**
     * ticks counts within the current phase and resets to 0 when defense starts.
     */
    private static final class RemovalTask {
        final BlockPos pos;
        int phase = PHASE_PREP;
        int ticks = 0;
        final List<UUID> reinforcements = new ArrayList<>();
        final Map<UUID, ChaseTrack> chase = new HashMap<>();
        RemovalTask(BlockPos pos) { this.pos = pos; }
    }

    private static final class ChaseTrack {
        /**
         * MAX_VALUE makes the first leash check always count as progress.
         */
        double lastDist = Double.MAX_VALUE;
        int stuckSeconds = 0;
        int failedRegroups = 0;
    }

    // =======================================================================
    //  Block place: register placed orc flags
    // =======================================================================

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // The block type is checked first, since it is cheap and rules out most placements.
        if (!(event.getPlacedBlock().getBlock() instanceof OrcOutpostBlock ob)) return;

        if (event.getLevel().isClientSide() || !(event.getLevel() instanceof ServerLevel sl)) return;
        // Player-placed flags are registered too, using the block's own type.
        OrcOutpostData.get(sl).addOutpost(event.getPos(), ob.getOutpostType());
    }

    // =======================================================================
    //  Regular tick: removal timer / home audit / patrols / spawn
    // =======================================================================

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        // All outpost logic runs only in the overworld.
        if (sl.dimension() != Level.OVERWORLD) return;

        long gt = sl.getGameTime();
        tickRemovals(sl, gt);

        // Home-guard runs once a second.
        if (gt % 20L == 0) HomeGuard.tick(sl);
        // Withdraw any flag sitting on top of a player's home/bed or a Professor facility, every 30s.
        if (gt - lastHomeAudit >= HOME_AUDIT_INTERVAL || gt < lastHomeAudit) { lastHomeAudit = gt; auditHomeViolations(sl); }

        if (gt % GARRISON_INTERVAL == 0L) tickGarrisons(sl, gt);

        // Background settlement: each player's current + neighbouring 4x4 cells get a chance
        // to draw a new random flag if the cell is unclaimed.
        if (gt % CELL_SETTLE_INTERVAL == 0L) settleCellsAroundPlayers(sl);

        if (gt % SPAWN_CHECK_INTERVAL == 0L) rollSpawns(sl, gt);
    }

    /** True while the world is still inside the first week: no random outposts are placed. */
    private static boolean isGracePeriod(ServerLevel sl) {
        // Game time counts ticks and is not changed by sleeping. 7 days is 168000 ticks.
        return (sl.getGameTime() / 24000L) < OUTPOST_GRACE_DAYS;
    }

    // -----------------------------------------------------------------------
    //  Spawning: rate-limited, on a biome surface, never in settlements
    // -----------------------------------------------------------------------

    private static void rollSpawns(ServerLevel sl, long gt) {
        if (OrcTruceData.get(sl).isTruceActive()) return; // truce suspends every new spawn
        // No new outposts in the first week.
        if (isGracePeriod(sl)) return;
        for (ServerPlayer p : sl.players()) {
            long last = p.getPersistentData().getLong(TAG_LAST_SPAWN);
            // A missing tag reads as 0, which means this player never triggered a spawn. The
            // cooldown is 4800 ticks.
            if (last > 0L && (gt - last) < PLAYER_SPAWN_COOLDOWN) continue;
            // A 3% chance every 600 ticks once the cooldown has passed.
            if (sl.random.nextDouble() >= SPAWN_CHANCE) continue;
            if (tryPlaceNearPlayer(sl, p)) {
                p.getPersistentData().putLong(TAG_LAST_SPAWN, gt);
            }
        }
    }

    /**
     * Try to settle each unclaimed 4x4-chunk cell in the 3x3 cell neighbourhood of every player
     * with one outpost. Skipped during truce / first week.
     */
    private static void settleCellsAroundPlayers(ServerLevel sl) {
        if (OrcTruceData.get(sl).isTruceActive()) return;
        if (isGracePeriod(sl)) return;
        OrcOutpostData data = OrcOutpostData.get(sl);
        for (ServerPlayer p : sl.players()) {
            // Block to chunk is >> 4 and chunk to cell is >> CELL_CHUNKS_SHIFT, so a cell is 64x64
            // blocks. The shifts floor toward negative infinity: x = 100 gives chunk 6 and cell 1,
            // and x = -1 gives chunk -1 and cell -1.
            int cellX0 = (Mth.floor(p.getX()) >> 4) >> CELL_CHUNKS_SHIFT;
            int cellZ0 = (Mth.floor(p.getZ()) >> 4) >> CELL_CHUNKS_SHIFT;
            for (int dx = -CELL_SCAN_RADIUS; dx <= CELL_SCAN_RADIUS; dx++) {
                for (int dz = -CELL_SCAN_RADIUS; dz <= CELL_SCAN_RADIUS; dz++) {
                    int cellX = cellX0 + dx;
                    int cellZ = cellZ0 + dz;
                    if (data.isCellClaimed(cellX, cellZ)) continue;
                    // Centre chunk of the cell
                    int ccx = (cellX << CELL_CHUNKS_SHIFT) + (1 << (CELL_CHUNKS_SHIFT - 1));
                    // Centre chunk is cell * 4 + 2. Cell 1 spans chunks 4..7, so its centre chunk
                    // is 6, at block 96. Only this chunk's load state gates the cell; each
                    // candidate chunk is re-checked in tryPlaceInCell.
                    int ccz = (cellZ << CELL_CHUNKS_SHIFT) + (1 << (CELL_CHUNKS_SHIFT - 1));
                    if (!sl.isLoaded(new BlockPos((ccx << 4), 64, (ccz << 4)))) continue;
                    // Per-cell attempt cap so a totally-blocked cell (lake / settlement clearance)
                    // does not waste work forever. The counts are kept in memory only.
                    long cellKey = ChunkPos.asLong(cellX, cellZ);
                    // The key packs cell coordinates with the chunk packing helper, which works
                    // because cells are plain int pairs too. The counts live only in memory, so a
                    // restart gives every unclaimed cell fresh attempts.
                    Integer tries = CELL_ATTEMPTS.getOrDefault(cellKey, 0);
                    if (tries >= CELL_MAX_ATTEMPTS) continue;
                    // The attempt is counted before trying, so a failing cell stops after 4 settle
                    // passes (about 400 loaded ticks). A successful try claims the cell instead.
                    CELL_ATTEMPTS.merge(cellKey, 1, Integer::sum);

                    if (tryPlaceInCell(sl, cellX, cellZ, data)) {
                        data.claimCell(cellX, cellZ); // first successful flag claims the cell
                    }
                }
            }
        }
    }

    /**
     * Try to place exactly one flag inside the 4x4-chunk cell, sampling only loaded chunks;
     * rejects any spot that fails the surface / separation / clearance checks.
     */
    private static boolean tryPlaceInCell(ServerLevel sl, int cellX, int cellZ, OrcOutpostData data) {
        int baseX = cellX << CELL_CHUNKS_SHIFT;
        int baseZ = cellZ << CELL_CHUNKS_SHIFT;
        int span = (1 << CELL_CHUNKS_SHIFT);
        for (int i = 0; i < CELL_CANDIDATES; i++) {
            int chunkX = baseX + sl.random.nextInt(span);
            int chunkZ = baseZ + sl.random.nextInt(span);
            // Each sampled chunk is checked on its own; only the centre chunk was checked by the
            // caller.
            if (!sl.isLoaded(new BlockPos(chunkX << 4, 64, chunkZ << 4))) continue;
            int x = (chunkX << 4) + sl.random.nextInt(16);
            int z = (chunkZ << 4) + sl.random.nextInt(16);
            BlockPos surface = findSurface(sl, x, z);
            if (surface == null) continue;
            if (!isSpotAllowed(sl, surface)) continue;
            if (!isSeparationOk(sl, surface, data)) continue;
            placeOutpost(sl, surface, data);
            return true;
        }
        return false;
    }

    /** Roll a spawn at a surface spot in a ring around the player. Returns true on success. */
    private static boolean tryPlaceNearPlayer(ServerLevel sl, ServerPlayer p) {
        // The distance is uniform between 128 and 256, so spots near the inner edge come up
        // relatively more often per area.
        double ang = sl.random.nextDouble() * Math.PI * 2.0;
        double dist = SPAWN_MIN_DIST + sl.random.nextDouble() * (SPAWN_MAX_DIST - SPAWN_MIN_DIST);
        int x = Mth.floor(p.getX() + Math.cos(ang) * dist);
        int z = Mth.floor(p.getZ() + Math.sin(ang) * dist);

        BlockPos surface = findSurface(sl, x, z);
        if (surface == null) return false;
        if (!isSpotAllowed(sl, surface)) return false;

        OrcOutpostData data = OrcOutpostData.get(sl);
        if (!isSeparationOk(sl, surface, data)) return false;

        // Passed every clearance: plant it.
        placeOutpost(sl, surface, data);
        // A smoke signal + roar at the new flag, and a message to the player.
        sl.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
                surface.getX() + 0.5, surface.getY() + 1.0, surface.getZ() + 0.5,
                18, 0.6, 0.8, 0.6, 0.02);
        sl.playSound(null, surface, SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.6F, 0.7F);
        p.sendSystemMessage(Component.translatable("message.renribex.orc_outpost.spotted"));
        return true;
    }

    private static void placeOutpost(ServerLevel sl, BlockPos surface, OrcOutpostData data) {
        // 30% of random flags become strongholds.
        OrcOutpostType type = sl.random.nextDouble() < STRONGHOLD_RATIO
                ? OrcOutpostType.STRONGHOLD : OrcOutpostType.OUTPOST;
        // Random facing so the flag does not look identical everywhere.
        Direction facing = Direction.from2DDataValue(sl.random.nextInt(4));
        BlockState st = (type == OrcOutpostType.STRONGHOLD ? ModBlocks.ORC_STRONGHOLD.get() : ModBlocks.ORC_OUTPOST.get())
                .defaultBlockState().setValue(OrcOutpostBlock.FACING, facing);
        // Flag 3 updates neighbours and sends the change to clients.
        sl.setBlock(surface, st, 3);
        // Register the new flag in the saved data.
        data.addOutpost(surface, type);
        LOGGER.info("[OrcOutpost] placed {} at {} (world total {})", type, surface, data.getOutposts().size());
    }

    /** Surface + biome rules. Rejects spots below sea level, high spots, water, oceans, rivers and cold biomes. */
    private static boolean isSpotAllowed(ServerLevel sl, BlockPos surface) {
        // The flag's Y must be between sea level and 100, both inclusive.
        if (surface.getY() < sl.getSeaLevel() || surface.getY() > MAX_SURFACE_Y) return false;
        BlockPos belowPos = surface.below();
        BlockState below = sl.getBlockState(belowPos);
        BlockState at = sl.getBlockState(surface);
        BlockState above = sl.getBlockState(surface.above());
        // The ground must be a full solid block, so flags never stand on slabs, leaves or fluid.
        if (!below.isSolidRender(sl, belowPos)) return false;
        if (!below.getFluidState().isEmpty()) return false;
        if (!at.isAir() || !above.isAir()) return false;
        if (!at.getFluidState().isEmpty() || !above.getFluidState().isEmpty()) return false; // submerged air
        Holder<Biome> holder = sl.getBiome(surface);
        if (holder.is(BiomeTags.IS_OCEAN) || holder.is(BiomeTags.IS_RIVER)) return false;
        // Too cold => reject.
        if (holder.value().getBaseTemperature() < MIN_BIOME_TEMPERATURE) return false;
        return true;
    }

    /** Spawn-exclusion + separation: keeps flags off player homes, spawn, settlements and professor bases. */
    private static boolean isSeparationOk(ServerLevel sl, BlockPos surface, OrcOutpostData data) {
        // Checked first, since another outpost within 320 blocks is the most common reason to
        // reject.
        if (data.hasOutpostNear(surface, OUTPOST_MIN_SEPARATION)) return false;
        if (ProfessorFlagData.get(sl).hasFlagNear(surface, PROFESSOR_FACILITY_CLEARANCE)) return false;
        // Pressure cities + captured villages act as settlement cores - keep them safe from orcs.
        double settleSqr = SETTLEMENT_CLEARANCE * SETTLEMENT_CLEARANCE;
        ProfessorGlobalData gd = ProfessorGlobalData.get(sl);
        // Settlement clearance uses full 3D distance; the world spawn check below uses horizontal
        // distance only.
        if (gd.getFactionTarget() != null && gd.getFactionTarget().distSqr(surface) < settleSqr) return false;
        for (BlockPos occ : gd.getOccupiedVillages()) {
            if (occ.distSqr(surface) < settleSqr) return false;
        }
        // Any villager standing too close => that is a settlement (covers villages we never captured).
        if (!sl.getEntitiesOfClass(Villager.class,
                new AABB(surface).inflate(SETTLEMENT_CLEARANCE)).isEmpty()) return false;

        // World spawn / player respawn exclusion.
        double spawnExclSqr = SPAWN_EXCLUSION_RADIUS * SPAWN_EXCLUSION_RADIUS;
        {
            BlockPos worldSpawn = sl.getSharedSpawnPos();
            double wdx = (double) surface.getX() - worldSpawn.getX();
            double wdz = (double) surface.getZ() - worldSpawn.getZ();
            // Horizontal only: a spot 320 blocks away in X and Z combined is rejected regardless
            // of height.
            if ((wdx * wdx + wdz * wdz) < spawnExclSqr) return false;
        }
        for (ServerPlayer other : sl.getServer().getPlayerList().getPlayers()) {
            BlockPos bed = other.getRespawnPosition();
            if (bed == null) continue;
            // A bed in another dimension does not exclude overworld spots.
            if (!Level.OVERWORLD.equals(other.getRespawnDimension())) continue;
            if (bed.distSqr(surface) < spawnExclSqr) return false;
        }

        // Bed / home-proximity: a live bed, or a remembered home chunk near the spot.
        if (HomeGuard.hasBedNear(sl, surface, FACILITY_BED_CLEARANCE)) return false;
        if (HomeGuard.isHomeChunk(sl, surface)) return false;
        // Do not plant a flag right next to a player.
        if (!sl.getEntitiesOfClass(Player.class,
                new AABB(surface).inflate(SPAWN_PLAYER_CLEARANCE)).isEmpty()) return false;
        return true;
    }

    /** Withdraw (despawn + remove) any existing flag that sits near a player's home or a professor facility. */
    private static void auditHomeViolations(ServerLevel sl) {
        OrcOutpostData data = OrcOutpostData.get(sl);
        if (data.getOutposts().isEmpty()) return;
        ProfessorFlagData flags = ProfessorFlagData.get(sl);
        // Iterate over a copy, because removeOutpost changes the outpost map inside this loop.
        for (BlockPos pos : new ArrayList<>(data.getOutposts().keySet())) {
            // Flags whose block is missing, or that a player is currently demolishing, are left
            // alone.
            if (!isOutpost(sl, pos) || isBeingRemoved(pos)) continue;
            boolean homeViolation = HomeGuard.isHomeArea(sl, pos, FACILITY_BED_CLEARANCE);
            boolean professorViolation = flags.hasFlagNear(pos, PROFESSOR_FACILITY_CLEARANCE);
            if (!homeViolation && !professorViolation) continue;
            String reason = homeViolation ? "too close to player home" : "too close to professor facility";
            OrcOutpostData.OutpostEntry e = data.getOutpost(pos);
            // Patrols are discarded before the entry is removed, since the entry holds their
            // UUIDs.
            if (e != null) despawnPatrols(sl, e);
            data.removeOutpost(pos);
            sl.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE,
                    pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 16, 0.4, 0.6, 0.4, 0.02);
            sl.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.7F, 0.9F);
            LOGGER.info("[OrcOutpost] withdrew {} at {} ({})", e != null ? e.type : "?", pos, reason);
        }
        // Saved data is marked dirty after every audit, even one that withdrew nothing.
        data.setDirty();
    }

    private static boolean isBeingRemoved(BlockPos pos) {
        for (RemovalTask t : REMOVALS.values()) if (t.pos.equals(pos)) return true;
        return false;
    }

    private static void despawnPatrols(ServerLevel sl, OrcOutpostData.OutpostEntry e) {
        // Patrols in unloaded chunks do not resolve, so they are dropped from the roster without
        // being discarded.
        for (UUID u : e.patrols) { Entity ent = sl.getEntity(u); if (ent != null) ent.discard(); }
        e.patrols.clear();
    }

    // =======================================================================
    //  Ground placement helpers
    // =======================================================================

    private static BlockPos findSurface(ServerLevel sl, int x, int z) {
        // This heightmap gives the first free Y above the highest motion-blocking non-leaf block,
        // so the result is the air block the flag occupies.
        int top = sl.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Columns within 2 blocks of either build limit are rejected.
        if (top <= sl.getMinBuildHeight() + 2 || top >= sl.getMaxBuildHeight() - 2) return null;
        return new BlockPos(x, top, z);
    }

    private static void tickGarrisons(ServerLevel sl, long gt) {
        if (OrcTruceData.get(sl).isTruceActive()) return; // no new/regen patrols while truce holds
        OrcOutpostData data = OrcOutpostData.get(sl);
        for (OrcOutpostData.OutpostEntry e : data.getOutposts().values()) {
            // Unloaded flags are skipped before any entity queries.
            if (!sl.isLoaded(e.pos)) continue;
            boolean playerNear = !sl.getEntitiesOfClass(Player.class,
                    new AABB(e.pos).inflate(PATROL_TRIGGER)).isEmpty();
            if (!playerNear) continue;

            int alive = reconcilePatrols(sl, e);
            // regenSeconds in ticks: 30 seconds gives 600.
            long regen = 20L * e.type.regenSeconds;
            // At most one patrol is added per garrison pass, and only after the regen delay since
            // the last one.
            if (alive < e.desiredCount() && (gt - e.lastPatrolSpawn) >= regen) {
                spawnPatrol(sl, e);
                e.lastPatrolSpawn = gt;
            }
        }
        // Marked dirty on every pass, since patrol rosters and spawn times may have changed.
        data.setDirty();
    }

    /** Count living patrols, re-seat buried ones, and drop missing UUIDs while the roster is over size. */
    private static int reconcilePatrols(ServerLevel sl, OrcOutpostData.OutpostEntry e) {
        int alive = 0;
        for (UUID u : e.patrols) {
            Entity ent = sl.getEntity(u);
            // Only loaded, living patrols count. The roster can outgrow desiredCount because
            // spawnPatrol keeps adding while unresolved UUIDs stay listed.
            if (ent instanceof Mob mob && mob.isAlive()) {
                alive++;
                // If this orc is buried in terrain, re-seat it on a real surface near the flag.
                if (isBuried(sl, mob)) {
                    unstuckMob(sl, mob, e.pos);
                }
            }
        }
        int desired = e.desiredCount();
        // Trim only UUIDs that no longer resolve, and stop once the roster is back to desired
        // size. getEntity also returns null for patrols in unloaded chunks, so those can be
        // dropped from the roster even though they still exist.
        if (e.patrols.size() > desired) {
            Iterator<UUID> it = e.patrols.iterator();
            while (it.hasNext() && e.patrols.size() > desired) {
                UUID u = it.next();
                if (sl.getEntity(u) == null) it.remove();
            }
        }
        return alive;
    }

    private static void spawnPatrol(ServerLevel sl, OrcOutpostData.OutpostEntry e) {
        EntityType<?> type = pickPatrolType(sl);
        Entity ent = type.create(sl);
        // create may return null or a non-Mob; either way nothing spawns this pass.
        if (!(ent instanceof Mob mob)) return;
        // Keep each orc close to the flag: at least 2 blocks away, and within the outpost's spawn radius.
        double radius = Math.max(2.0, e.type.spawnRadius);
        // Never seat a patrol inside a player home area or right next to a player.
        if (!placeMobOnGround(sl, mob, e.pos, 2.0, radius, SPAWN_TRIES, e.pos.getY(), true)) return;
        // finalizeSpawn runs after placement, so difficulty is read at the final position.
        mob.finalizeSpawn(sl, sl.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
        sl.addFreshEntity(ent);
        e.patrols.add(ent.getUUID());
    }

    private static EntityType<?> pickPatrolType(ServerLevel sl) {
        // Weighted roll out of 100: goblins and primitive orcs are the common spawns, trolls the rarest.
        int r = sl.random.nextInt(100);
        // Weights out of 100: goblin 15, thrower 12, primitive orc 18, shooter 12, cannoneer 10,
        // shaman 10, tactical 8, psionic 10, troll 5.
        if (r < 15) return ModEntities.GOBLIN.get();
        if (r < 27) return ModEntities.GOBLIN_THROWER.get();
        if (r < 45) return ModEntities.PRIMITIVE_ORC.get();
        if (r < 57) return ModEntities.PRIMITIVE_ORC_SHOOTER.get();
        if (r < 67) return ModEntities.PRIMITIVE_ORC_CANNONEER.get();
        if (r < 77) return ModEntities.PRIMITIVE_ORC_SHAMAN.get();
        if (r < 85) return ModEntities.TACTICAL_ORC.get();
        if (r < 95) return ModEntities.PSIONIC_ORC.get();
        return ModEntities.TROLL.get();
    }

    /**
     * Without the flag, home and player avoidance is off.
     */
    private static boolean placeMobOnGround(ServerLevel sl, Mob mob, BlockPos origin, double minR, double maxR, int tries, int originY) {
        return placeMobOnGround(sl, mob, origin, minR, maxR, tries, originY, false);
    }

    /**
     * Place a mob on a real solid ground spot near {@code origin}. Only the patrol path asks
     * for home-avoidance: reinforcements intentionally need to approach players.
     */
    private static boolean placeMobOnGround(ServerLevel sl, Mob mob, BlockPos origin, double minR, double maxR, int tries, int originY, boolean avoidHomes) {
        // Always at least one block of headroom, plus 0.1 margin. A 1.95-tall mob needs 2.05,
        // which rounds up to 3 blocks checked.
        double needHeight = Math.max(1.0, mob.getBbHeight() + 0.1);
        for (int i = 0; i < tries; i++) {
            double ang = sl.random.nextDouble() * Math.PI * 2.0;
            // max(0, ...) keeps the distance at minR if maxR is smaller.
            double dist = minR + sl.random.nextDouble() * Math.max(0.0, maxR - minR);
            int x = origin.getX() + Mth.floor(Math.cos(ang) * dist);
            int z = origin.getZ() + Mth.floor(Math.sin(ang) * dist);
            BlockPos spot = findSpawnSpot(sl, x, z, originY, needHeight);
            if (spot == null) continue;
            if (avoidHomes && (!sl.getEntitiesOfClass(Player.class,
                    new AABB(spot).inflate(PATROL_PLAYER_CLEARANCE)).isEmpty()
                    || HomeGuard.isHomeArea(sl, spot, PATROL_HOME_CLEARANCE))) continue;
            mob.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                    sl.random.nextFloat() * 360.0F, 0.0F);
            // The candidate must also leave the mob's full bounding box free of collisions; a
            // clear column alone is not enough.
            if (sl.noCollision(mob)) return true;
        }
        return false;
    }

    /**
     * Returns a standing position on the surface at x/z, within MAX_SPAWN_Y_DIFF of originY,
     * on a solid non-fluid block and with at least {@code needHeight} of clear, fluid-free space
     * above it. Used for patrol spawns, reinforcement waves, regrouping and the unstuck fallback.
     */
    private static BlockPos findSpawnSpot(ServerLevel sl, int x, int z, int originY, double needHeight) {
        // Skip columns whose chunk is not present.
        if (!sl.hasChunkAt(new BlockPos(x, sl.getMinBuildHeight(), z))) return null;
        int top = sl.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        if (top <= sl.getMinBuildHeight() + 1 || top >= sl.getMaxBuildHeight() - 2) return null;
        // Spots more than 8 blocks above or below the origin height are rejected, which keeps
        // spawns off cliffs and out of pits.
        if (Math.abs(top - originY) > MAX_SPAWN_Y_DIFF) return null;

        BlockPos pos = new BlockPos(x, top, z);
        BlockPos below = pos.below();
        BlockState belowState = sl.getBlockState(below);
        if (!belowState.isSolidRender(sl, below) || !belowState.getFluidState().isEmpty()) return null;

        // Verify enough clear space above so the mob doesn't spawn embedded in a ceiling.
        int need = Mth.ceil(needHeight);
        for (int i = 0; i < need; i++) {
            BlockPos p = pos.above(i);
            BlockState s = sl.getBlockState(p);
            // An empty collision shape lets grass and flowers count as free space; any fluid still
            // rejects the spot.
            if (!s.getCollisionShape(sl, p).isEmpty() || !s.getFluidState().isEmpty()) return null;
        }
        return pos;
    }

    // =======================================================================
    //  Buried-mob rescue
    // =======================================================================

    /** True when the mob's feet or head block is solid and the mob collides with terrain. */
    private static boolean isBuried(ServerLevel sl, Mob mob) {
        BlockPos feet = mob.blockPosition();
        BlockPos head = BlockPos.containing(mob.getEyePosition());
        // Both conditions are required: a solid block at feet or eyes, and actual overlap with
        // terrain.
        boolean insideSolid = sl.getBlockState(feet).isSolidRender(sl, feet)
                || sl.getBlockState(head).isSolidRender(sl, head);
        return insideSolid && !sl.noCollision(mob);
    }

    /** Re-seat a buried mob on a real surface near {@code origin}. */
    private static void unstuckMob(ServerLevel sl, Mob mob, BlockPos origin) {
        int originY = origin.getY();
        // This uses a fixed 2 to 10 block ring and 8 tries, with no home or player avoidance.
        if (placeMobOnGround(sl, mob, origin, 2.0, 10.0, 8, originY)) {
            // Stop the old path so the mob does not walk straight back into the wall.
            mob.getNavigation().stop();
        }
    }

    // =======================================================================
    //  Removal (demolish) timed event
    // =======================================================================

    public static void startRemoval(ServerPlayer p, BlockPos pos) {
        if (!(p.level() instanceof ServerLevel sl)) return;
        if (OrcTruceData.get(sl).isTruceActive()) {
            p.sendSystemMessage(Component.translatable("message.renribex.truce.no_remove"));
            return;
        }
        // A flag block without a saved entry, or an entry without its block, only gets an info
        // reply.
        if (!isOutpost(sl, pos)) { sendInfo(p, pos); return; }
        if (OrcOutpostData.get(sl).getOutpost(pos) == null) { sendInfo(p, pos); return; }

        // Stored immutably because the task key is compared later, and the passed position may be
        // mutable.
        BlockPos key = pos.immutable();
        // Already prepping this exact site: just refresh.
        RemovalTask existing = REMOVALS.get(p.getUUID());
        // Repeating on the same site keeps the current progress.
        if (existing != null && existing.pos.equals(key)) { sendInfo(p, pos); return; }

        // One task per player: starting on another flag replaces the earlier task.
        if (existing != null) despawnReinforcements(sl, existing);
        REMOVALS.put(p.getUUID(), new RemovalTask(key));
        p.sendSystemMessage(Component.translatable("message.renribex.orc_outpost.prep_start"));
        sendInfo(p, pos);
    }

    public static void cancelRemoval(ServerPlayer p, BlockPos pos) {
        // The task is found by player only; pos is used just for the info reply.
        RemovalTask t = REMOVALS.remove(p.getUUID());
        if (t != null && p.level() instanceof ServerLevel sl) {
            despawnReinforcements(sl, t);
        }
        sendInfo(p, pos);
    }

    public static void query(ServerPlayer p, BlockPos pos) {
        sendInfo(p, pos);
    }

    private static void spawnReinforcementWave(ServerLevel sl, BlockPos origin, ServerPlayer target,
                                               OrcOutpostData.OutpostEntry e, RemovalTask task) {
        int count = (e.type == OrcOutpostType.STRONGHOLD) ? REINFORCE_STRONGHOLD : REINFORCE_OUTPOST;
        for (int i = 0; i < count; i++) {
            EntityType<?> type = pickPatrolType(sl);
            Entity ent = type.create(sl);
            // Entity types that fail to create a Mob, or that find no spot, are skipped, so the
            // wave can be smaller than count.
            if (!(ent instanceof Mob mob)) continue;
            if (!placeMobOnGround(sl, mob, origin, REINFORCE_DIST_MIN, REINFORCE_DIST_MAX, SPAWN_TRIES, origin.getY())) continue;
            mob.finalizeSpawn(sl, sl.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
            // The mob is added to the world before its follow range is boosted and it is locked
            // onto the player.
            sl.addFreshEntity(mob);
            boostFollowRange(mob);
            if (target.isAlive()) lockOn(mob, target);
            task.reinforcements.add(mob.getUUID());
        }

        sl.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
                origin.getX() + 0.5, origin.getY() + 1.5, origin.getZ() + 0.5,
                24, 1.2, 1.0, 1.2, 0.02);
        sl.playSound(null, origin, SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.2F, 0.85F);
    }

    private static void boostFollowRange(Mob mob) {
        AttributeInstance follow = mob.getAttribute(Attributes.FOLLOW_RANGE);
        if (follow == null) return;
        // Drop any earlier boost first, so adding the same id again never collides with a modifier
        // already present.
        follow.removeModifier(REINFORCE_FOLLOW_ID);
        follow.addTransientModifier(new AttributeModifier(REINFORCE_FOLLOW_ID,
                REINFORCE_FOLLOW_BONUS, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void lockOn(Mob mob, ServerPlayer owner) {
        if (!owner.isAlive()) return;
        // Targets are compared by reference, so an unchanged target is never reset.
        if (mob.getTarget() != owner) mob.setTarget(owner); // keep the player as target; do not re-aggro every tick
    }

    /**
     * Teleport leash for reinforcements: once a reinforcement is farther than
     * {@link #CHASE_REGROUP_DIST} from the player (or makes no progress for a few seconds), it is
     * regrouped near the player. After too many failed regroups it is discarded.
     */
    private static void enforceLeash(ServerLevel sl, RemovalTask t, ServerPlayer owner) {
        // Allocated only when a reinforcement is actually abandoned.
        List<UUID> abandoned = null;
        for (UUID u : t.reinforcements) {
            Entity en = sl.getEntity(u);
            if (!(en instanceof Mob mob) || !mob.isAlive()) continue;
            // A living reinforcement may only ever chase its summoning player.
            if (mob.getTarget() != owner) lockOn(mob, owner);
            // Straight-line distance, including the vertical gap.
            double dist = mob.distanceTo(owner);
            ChaseTrack track = t.chase.computeIfAbsent(u, k -> new ChaseTrack());
            // A leash check runs once a second. Beyond 20 blocks, a mob counts as stuck unless it
            // closed at least 1 block since the last check: 30 then 29.5 is stuck, 30 then 28.9 is
            // not. Four stuck seconds in a row trigger a regroup.
            boolean noProgress = dist > CHASE_STUCK_MIN_DIST && dist > track.lastDist - 1.0;
            track.stuckSeconds = noProgress ? track.stuckSeconds + 1 : 0;
            track.lastDist = dist;

            // OUT OF RANGE or stuck -> regroup near the player (within CHASE_REGROUP_MIN..MAX).
            if (dist > CHASE_REGROUP_DIST || track.stuckSeconds >= CHASE_STUCK_SECONDS) {
                if (regroupNearPlayer(sl, mob, owner)) {
                    // After a successful regroup, the new distance becomes the baseline for the
                    // next check.
                    track.lastDist = mob.distanceTo(owner);
                    track.stuckSeconds = 0;
                    track.failedRegroups = 0;
                } else if (++track.failedRegroups >= CHASE_MAX_FAILED_REGROUP) {
                    // Regroup has failed repeatedly: remove that orc instead of letting stuck
                    // entities accumulate.
                    mob.discard();
                    // Removal from the roster is deferred until after the loop, so the list is not
                    // changed while it is being iterated.
                    if (abandoned == null) abandoned = new ArrayList<>();
                    abandoned.add(u);
                }
                // A mob that was just regrouped or failed to regroup skips the buried check this
                // second.
                continue;
            }
            // Buried reinforcements are re-seated near the flag, not near the player.
            if (isBuried(sl, mob)) unstuckMob(sl, mob, t.pos);
        }
        if (abandoned != null) {
            for (UUID u : abandoned) {
                t.reinforcements.remove(u);
                t.chase.remove(u);
            }
            LOGGER.info("[OrcOutpost] {} reinforcement(s) abandoned near {} (could not regroup)", abandoned.size(), t.pos);
        }
        // Drop chase tracks for reinforcements that are dead or no longer loaded.
        if (!t.chase.isEmpty()) {
            t.chase.keySet().removeIf(u -> {
                Entity en = sl.getEntity(u);
                return !(en instanceof Mob m) || !m.isAlive();
            });
        }
    }

    /** Keep every living summoned reinforcement locked onto its summoning player. */
    private static void lockReinforcements(ServerLevel sl, ServerPlayer owner, RemovalTask t) {
        for (UUID u : t.reinforcements) {
            Entity en = sl.getEntity(u);
            if (en instanceof Mob mob && mob.isAlive()) lockOn(mob, owner);
        }
    }

    /**
     * Move the mob onto a surface spot near {@code owner}, stop its navigation and re-target the
     * player. If no spot is found, the mob is put back where it was.
     */
    private static boolean regroupNearPlayer(ServerLevel sl, Mob mob, ServerPlayer owner) {
        // placeMobOnGround moves the mob on every try, so the original pose is saved to put it
        // back if no spot works.
        BlockPos center = owner.blockPosition();
        double ox = mob.getX();
        double oy = mob.getY();
        double oz = mob.getZ();
        float oYaw = mob.getYRot();
        float oPitch = mob.getXRot();
        if (!placeMobOnGround(sl, mob, center, CHASE_REGROUP_MIN, CHASE_REGROUP_MAX, SPAWN_TRIES, center.getY())) {
            // Without this restore, the mob would be left at the last rejected candidate spot.
            mob.moveTo(ox, oy, oz, oYaw, oPitch);
            return false;
        }
        mob.getNavigation().stop();
        // Unlike lockOn, this always resets the target, even if it was already the owner.
        mob.setTarget(owner);
        sl.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
                mob.getX(), mob.getY() + 0.6, mob.getZ(), 6, 0.3, 0.4, 0.3, 0.01);
        return true;
    }

    private static void despawnReinforcements(ServerLevel sl, RemovalTask t) {
        for (UUID u : t.reinforcements) {
            Entity en = sl.getEntity(u);
            if (en != null) en.discard();
        }
        t.reinforcements.clear();
    }

    /**
     * Prune a removal's reinforcement roster of dead or no longer loaded mobs so the defense can
     * complete. Returns true if it pruned anything.
     */
    private static boolean reconcileReinforcements(ServerLevel sl, RemovalTask t) {
        int before = t.reinforcements.size();
        // An empty roster reports no change.
        if (before == 0) return false;
        t.reinforcements.removeIf(u -> {
            Entity en = sl.getEntity(u);
            return !(en instanceof Mob m) || !m.isAlive();
        });
        int after = t.reinforcements.size();
        if (after == before) return false;
        LOGGER.info("[OrcOutpost] reinforcement roster reconciled at {}: {} -> {}", t.pos, before, after);
        return true;
    }

    // =======================================================================
    //  Tick removals: drive the prep timer, then defense phase.
    // =======================================================================

    private static void tickRemovals(ServerLevel sl, long gt) {
        if (REMOVALS.isEmpty()) return;
        Iterator<Map.Entry<UUID, RemovalTask>> it = REMOVALS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, RemovalTask> en = it.next();
            RemovalTask t = en.getValue();
            // The player is looked up across the whole server; being in a different level makes
            // the task invalid.
            ServerPlayer p = sl.getServer().getPlayerList().getPlayer(en.getKey());
            OrcOutpostData.OutpostEntry e = OrcOutpostData.get(sl).getOutpost(t.pos);

            // Player gone / outpost gone / player too far: abandon and despawn any reinforcements.
            boolean valid = p != null && !p.isRemoved() && p.isAlive() && p.level() == sl
                            && e != null && isOutpost(sl, t.pos)
                            && p.distanceToSqr(Vec3.atCenterOf(t.pos)) <= ABANDON_DIST * ABANDON_DIST;
            // An invalid task despawns its wave and is dropped, then sends a final info packet.
            if (!valid) { despawnReinforcements(sl, t); it.remove(); if (p != null) sendInfo(p, t.pos); continue; }

            // Never advance the timer or reinforcements while the flag's chunk is unloaded.
            if (!sl.isLoaded(t.pos)) continue;

            if (t.phase == PHASE_PREP) {
                t.ticks++;
                // A knock and smoke once a second during prep.
                if (t.ticks % 20 == 0) {
                    // Prep feedback: a rhythmic knock + smoke so it is obvious the flag is being attacked.
                    sl.playSound(null, t.pos, SoundEvents.STONE_HIT, SoundSource.BLOCKS, 0.4F, 0.7F);
                    sl.sendParticles(ParticleTypes.LARGE_SMOKE,
                            t.pos.getX() + 0.5, t.pos.getY() + 1.2, t.pos.getZ() + 0.5,
                            5, 0.3, 0.4, 0.3, 0.01);
                }
                if (t.ticks >= PREP_TICKS) {
                    // Prep done: the reinforcement wave drops in and the defense phase starts.
                    spawnReinforcementWave(sl, t.pos, p, e, t);
                    t.phase = PHASE_DEFENSE;
                    t.ticks = 0;
                    p.sendSystemMessage(Component.translatable("message.renribex.orc_outpost.defenders"));
                    // If every placement failed, the wave is empty and the flag falls at once
                    // instead of waiting out the timeout.
                    if (t.reinforcements.isEmpty()) { completeRemoval(sl, p, t.pos, e); it.remove(); }
                    sendInfo(p, t.pos);
                    continue;
                }
            } else {
                // Defense phase: keep every reinforcement on the player, prune the roster, and run
                // the leash once a second.
                t.ticks++;
                // Order matters: lock targets, prune dead mobs, run the leash, then check for a
                // wiped wave before the timeout. That way, killing the last orc on the final tick
                // still counts as success.
                lockReinforcements(sl, p, t);
                reconcileReinforcements(sl, t);
                if (t.ticks % LEASH_CHECK_INTERVAL == 0) enforceLeash(sl, t, p);
                if (t.reinforcements.isEmpty()) { completeRemoval(sl, p, t.pos, e); it.remove(); sendInfo(p, t.pos); continue; }
                // On timeout the flag stays, and a new attempt starts again from the prep phase.
                if (t.ticks >= DEFENSE_TIMEOUT_TICKS) {
                    despawnReinforcements(sl, t);
                    p.sendSystemMessage(Component.translatable("message.renribex.orc_outpost.reset"));
                    it.remove();
                    sendInfo(p, t.pos);
                    continue;
                }
            }
            // This runs in both phases, but not on ticks that already sent info and continued.
            if (t.ticks % PROGRESS_SYNC_TICKS == 0) sendInfo(p, t.pos); // live HUD timer, not sent every tick
        }
    }

    /**
     * e is non-null here, because the caller already checked that the task is valid.
     */
    private static void completeRemoval(ServerLevel sl, ServerPlayer p, BlockPos pos, OrcOutpostData.OutpostEntry e) {
        // The saved entry goes first, then the block; setBlock flag 3 updates neighbours and
        // clients.
        OrcOutpostData.get(sl).removeOutpost(pos);
        sl.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        sl.sendParticles(ParticleTypes.LARGE_SMOKE,
                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 24, 0.5, 0.8, 0.5, 0.03);
        sl.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.9F, 0.8F);
        p.sendSystemMessage(Component.translatable("message.renribex.orc_outpost.removed",
                Component.translatable(OrcOutpostType.langKeyFor(e.type))));
    }

    // =======================================================================
    //  Helpers / sync
    // =======================================================================

    private static boolean isOutpost(ServerLevel sl, BlockPos pos) {
        return sl.getBlockState(pos).getBlock() instanceof OrcOutpostBlock;
    }

    private static void sendInfo(ServerPlayer p, BlockPos pos) {
        // Only players in a server level get info.
        if (p == null || !(p.level() instanceof ServerLevel sl)) return;
        OrcOutpostData.OutpostEntry e = OrcOutpostData.get(sl).getOutpost(pos);
        RemovalTask t = REMOVALS.get(p.getUUID());
        boolean active = e != null && t != null && t.pos.equals(pos.immutable());
        // -1 tells the client there is no outpost entry at pos.
        int typeOrd = e != null ? e.type.ordinal() : -1;
        // Phase 0 means no active removal for this player at pos.
        int phase = active ? t.phase : 0;
        int ticks = active ? t.ticks : 0;
        int total = 0;
        int remaining = 0;
        if (active) {
            // total is the length of the current phase, so the HUD can show ticks out of total.
            total = (t.phase == PHASE_DEFENSE) ? DEFENSE_TIMEOUT_TICKS : PREP_TICKS;
            remaining = t.reinforcements.size();
        }
        int alive = e != null ? countAlive(sl, e) : 0;
        int desired = e != null ? e.desiredCount() : 0;
        ModNetwork.sendToPlayer(p, new OrcOutpostInfoPacket(pos, typeOrd, alive, desired, ticks, total, active, phase, remaining));
    }

    private static int countAlive(ServerLevel sl, OrcOutpostData.OutpostEntry e) {
        int n = 0;
        for (UUID u : e.patrols) {
            Entity ent = sl.getEntity(u);
            if (ent instanceof Mob mob && mob.isAlive()) n++;
        }
        return n;
    }

    // =======================================================================
    //  Cleanup
    // =======================================================================

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Per-world settlement attempt counts must not carry into the next world.
        CELL_ATTEMPTS.clear();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A logout cancels the attempt the same way death does.
        RemovalTask t = REMOVALS.remove(event.getEntity().getUUID());
        if (t != null && event.getEntity().level() instanceof ServerLevel sl) despawnReinforcements(sl, t);
    }

    // Login/respawn: remember nearby beds (or the respawn bed) as homes so flags keep clear of them.
    // Sleep: the bed you sleep in is your home -> remember exactly that bed.
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity().level() instanceof ServerLevel sl) {
            // Beds within 24 blocks of the login spot are marked as homes.
            HomeGuard.markBedsAround(sl, event.getEntity().blockPosition(), 24.0);
        }
    }

    @SubscribeEvent
    public static void onSleep(CanPlayerSleepEvent event) {
        // The event may come without a bed position.
        BlockPos bed = event.getPos();
        if (bed != null && event.getEntity().level() instanceof ServerLevel sl) HomeGuard.markHome(sl, bed);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel sl)) return;
        BlockPos bed = sp.getRespawnPosition();
        // The respawn bed is remembered if set; otherwise beds within 24 blocks of the respawn
        // spot are marked.
        if (bed != null) HomeGuard.markHome(sl, bed);
        else HomeGuard.markBedsAround(sl, sp.blockPosition(), 24.0);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player pl)) return;
        // A dying player loses an active demolish attempt, and its wave is despawned.
        RemovalTask t = REMOVALS.remove(pl.getUUID());
        if (t != null && pl.level() instanceof ServerLevel sl) despawnReinforcements(sl, t);
    }

    // When a reinforcement dies, drop it from any active removal task so the removal can
    // complete once the whole wave is wiped.
    @SubscribeEvent
    public static void onReinforcementDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide) return;
        UUID u = event.getEntity().getUUID();
        // Any living death is checked against every task; this does nothing for mobs not in a
        // roster.
        for (RemovalTask t : REMOVALS.values()) t.reinforcements.remove(u);
    }
}
