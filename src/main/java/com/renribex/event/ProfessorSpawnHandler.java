package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.ModEntities;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.ProfessorGlobalData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

/**
 * Keeps exactly one Smiling Professor in the overworld.
 *
 * 1. Spawn-once: the Professor is created on the first player login and is
 *    never respawned once {@link ProfessorGlobalData#isProfessorDead()} is set.
 *
 * 2. Upkeep: {@link #ensureProfessorAlive} removes duplicate professors (and
 *    their followers) and, if the tracked Professor can't be found, briefly
 *    force-loads its last known position and its home
 *    ({@link ProfessorGlobalData#getFactionTarget()}) to look for it, rebuilding
 *    it if it is still missing.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorSpawnHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Horizontal ring radius searched around the base position for ground. */
    private static final int SEARCH_RADIUS = 12;

    /** Centers still force-loaded from an earlier upkeep call, waiting for entities to load. */
    private static BlockPos heldLast, heldHome;

    // ── Spawn-once ───────────────────────────────────────────────────────────

    /** First-ever spawn, checked on every player login. */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;

        ProfessorGlobalData data = ProfessorGlobalData.get(overworld);
        if (data.isProfessorDead()) return;

        // A loaded Professor already exists. Never create a second one - just
        // resolve a flag mismatch in favor of the live entity.
        if (hasLiveProfessor(overworld, data)) {
            if (!data.isSpawned()) {
                data.setSpawned(true);
                LOGGER.warn("[ProfessorSpawn] spawned flag was false but a professor "
                        + "exists - adopted it instead of spawning a new one");
            }
            return;
        }

        // First-ever run for this world: nothing exists at all.
        if (data.isSpawned()) return;

        BlockPos spawn = findSpawnPos(overworld, player.blockPosition());
        // No spot or entity means nothing is recorded and spawned stays false, so the next login
        // tries again.
        if (spawn == null) return;
        SmilingProfessorEntity prof = createProfessor(overworld, spawn);
        if (prof == null) return;
        // Set only after creation succeeds, so a failed attempt is retried.
        data.setSpawned(true);
        LOGGER.info("[ProfessorSpawn] first spawn at {} (id={})", spawn, prof.getUUID());
    }

    /** Create + register + record a Professor at {@code spawn}. */
    private static SmilingProfessorEntity createProfessor(ServerLevel overworld, BlockPos spawn) {
        SmilingProfessorEntity prof = ModEntities.SMILING_PROFESSOR.get().create(overworld);
        if (prof == null) return null;
        // Adding 0.5 places it at the block center. For example, block (10, 64, -3) becomes (10.5,
        // 64, -2.5).
        prof.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        prof.syncFromGlobalData(overworld);
        overworld.addFreshEntity(prof);
        ProfessorGlobalData data = ProfessorGlobalData.get(overworld);
        // Id and position are recorded only for a successfully created entity. Later lookups match
        // against this id.
        data.setProfessorId(prof.getUUID());
        data.setProfessorPos(spawn.immutable());
        return prof;
    }

    // ── Per-tick upkeep ──────────────────────────────────────────────────────

    /**
     * Force-load ({@code forced = true}) or release a {@code (2*radius+1)^2}
     * block of chunks around {@code center}. Pair open/close in a try/finally -
     * see {@link #ensureProfessorAlive}.
     */
    public static void pinChunks(ServerLevel overworld, BlockPos center, int radius, boolean forced) {
        if (center == null) return;
        ChunkPos cp = new ChunkPos(center);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // With radius 1 this covers 9 chunks; with radius 2 it covers 25. Releasing uses
                // the same loop with forced = false.
                overworld.setChunkForced(cp.x + dx, cp.z + dz, forced);
            }
        }
        if (forced) {
            // Actually load the center chunk now, so its entities can be found
            // or placed this same call.
            overworld.getChunk(cp.x, cp.z);
        }
    }

    /** Releases chunks kept force-loaded by an earlier upkeep call. */
    private static void releaseHeldPins(ServerLevel overworld) {
        if (heldLast != null) pinChunks(overworld, heldLast, 1, false);
        if (heldHome != null) pinChunks(overworld, heldHome, 1, false);
        heldLast = null;
        heldHome = null;
    }

    /** Held pins would stay forced in the saved world once these fields are gone, so they go first. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        releaseHeldPins(event.getServer().overworld());
    }

    /** Forces or releases the 3x3 chunks around the base position. */
    public static void setBaseChunksForced(ServerLevel overworld, BlockPos home, boolean forced) {
        pinChunks(overworld, home, 1, forced);
    }

    /**
     * Enforces spawn-once, removes duplicate professors, and rebuilds the
     * Professor if the entity was lost while the record says a live Professor
     * exists.
     */
    public static void ensureProfessorAlive(ServerLevel overworld) {
        ProfessorGlobalData data = ProfessorGlobalData.get(overworld);

        // ── Spawn-once dedup, before anything else ───────────────────────────
        // Collapse to a single canonical professor and discard every other
        // loaded one together with its followers.
        dedupStrays(overworld, data);

        // Dead stays dead - no respawn, no upkeep.
        if (!data.isSpawned() || data.isProfessorDead()) { releaseHeldPins(overworld); return; }

        // ── Keep a live entity ────────────────────────────────────────────────
        SmilingProfessorEntity canon = findLoadedByUuid(overworld, data.getProfessorId());
        if (canon != null) {
            // Professor is loaded - nothing to respawn; just record where it is.
            releaseHeldPins(overworld);
            data.setProfessorPos(canon.blockPosition());
            return;
        }

        // ── Professor entity is missing - rebuild it ─────────────────────────
        // Temporarily force-load its last known spot and its home so it can
        // load, then look for it again. The pins are released in the finally
        // block, unless they are kept while the entities are still loading.
        BlockPos last = data.getProfessorPos();
        BlockPos home = data.getFactionTarget();
        releaseHeldPins(overworld);
        boolean pinLast = false, pinHome = false;
        // The pin flags are set only after each pin call returns, so the finally block releases
        // exactly what was forced. A return inside this try still runs the release for every
        // pin whose flag is still set.
        try {
            if (last != null) { pinChunks(overworld, last, 1, true); pinLast = true; }
            // Skips the home pin when it equals the last known spot, so the same 3x3 area isn't
            // forced twice.
            if (home != null && (last == null || !home.equals(last))) { pinChunks(overworld, home, 1, true); pinHome = true; }

            // Re-scan now that those chunks are loaded.
            canon = findLoadedByUuid(overworld, data.getProfessorId());
            if (canon != null) {
                data.setProfessorPos(canon.blockPosition());
                return;
            }
            // Entities load after the chunk itself; keep the pins and look again on a later call.
            BlockPos probe = last != null ? last : home;
            if (probe != null && !overworld.areEntitiesLoaded(ChunkPos.asLong(probe))) {
                heldLast = pinLast ? last : null;
                heldHome = pinHome ? home : null;
                pinLast = false;
                pinHome = false;
                return;
            }

            BlockPos spawn = null;
            // Prefer the ground at the home position, then near the first
            // online player, then near the world spawn.
            if (home != null) {
                spawn = findGround(overworld, home);
            }
            if (spawn == null) {
                MinecraftServer server = overworld.getServer();
                if (server != null && !server.getPlayerList().getPlayers().isEmpty()) {
                    // Uses whichever player is first in the server's list, not the nearest one.
                    spawn = findSpawnPos(overworld, server.getPlayerList().getPlayers().get(0).blockPosition());
                }
            }
            if (spawn == null) {
                spawn = findSpawnPos(overworld, overworld.getSharedSpawnPos());
            }
            if (spawn == null) return;

            SmilingProfessorEntity prof = createProfessor(overworld, spawn);
            if (prof != null) {
                LOGGER.info("[ProfessorSpawn] entity was lost - rebuilt at {} "
                        + "(new id={}, old id={})", spawn, prof.getUUID(), data.getProfessorId());
            }
        } finally {
            // Always release the chunks pinned above.
            if (pinLast) pinChunks(overworld, last, 1, false);
            if (pinHome) pinChunks(overworld, home, 1, false);
        }
    }

    // ── Spawn-once dedup ─────────────────────────────────────────────────────

    /**
     * Collapse every loaded SmilingProfessorEntity down to ONE. If we have a
     * tracked id, every loaded professor with a different UUID is discarded. If
     * we have no tracked id yet, the professor nearest to a player (else the
     * first found) is adopted as canonical instead of spawning a new one - then
     * the same discard rule applies. Followers of discarded professors are
     * discarded too.
     */
    private static void dedupStrays(ServerLevel overworld, ProfessorGlobalData data) {
        List<SmilingProfessorEntity> loaded = collectProfessors(overworld);
        // Returns when no professor is loaded, so an untracked world adopts nothing here.
        if (loaded.isEmpty()) return;

        UUID canonical = data.getProfessorId();
        if (canonical == null) {
            // Nothing recorded - adopt the professor nearest to a player as the
            // one true one, instead of fresh-spawning.
            SmilingProfessorEntity adopt = pickKeepProfessor(loaded, overworld.getServer());
            data.setProfessorId(adopt.getUUID());
            data.setProfessorPos(adopt.blockPosition());
            canonical = adopt.getUUID();
            LOGGER.info("[ProfessorSpawn] adopted existing professor as canonical "
                    + "(id={} at {})", canonical, adopt.blockPosition());
        }

        int removedProf = 0, removedFollowers = 0;
        // Removals happen after the professors are gathered into a separate list, so entities
        // aren't discarded while the level's entity view is being walked.
        for (SmilingProfessorEntity p : new ArrayList<>(collectProfessors(overworld))) {
            // Only the canonical UUID survives. Every other loaded, alive professor is removed
            // along with its followers.
            if (p.getUUID().equals(canonical)) continue;
            // Remove this stray's followers first, then the professor itself.
            removedFollowers += discardFollowersOf(overworld, p.getUUID());
            p.remove(Entity.RemovalReason.DISCARDED);
            removedProf++;
        }
        if (removedProf > 0) {
            LOGGER.warn("[ProfessorSpawn] dedup: removed {} stray professor(s) + "
                    + "{} stray follower(s), kept canonical {}",
                    removedProf, removedFollowers, canonical);
        }
    }

    // ── hasLiveProfessor ─────────────────────────────────────────────────────

    private static boolean hasLiveProfessor(ServerLevel overworld, ProfessorGlobalData data) {
        return locateProfessor(overworld, data) != null;
    }

    /**
     * Find the world's live Professor.
     *  - If a UUID is tracked, return that exact loaded entity (or null).
     *  - If none is tracked, adopt one of the loaded professors (nearest to a
     *    player, else the first found), record it and return it.
     */
    private static SmilingProfessorEntity locateProfessor(ServerLevel overworld, ProfessorGlobalData data) {
        UUID id = data.getProfessorId();
        if (id != null) {
            return findLoadedByUuid(overworld, id);
        }
        // No tracked id: adopt an existing loaded professor if there is one.
        List<SmilingProfessorEntity> loaded = collectProfessors(overworld);
        if (loaded.isEmpty()) return null;
        // Prefer one near a player, else the first found; then record it so we
        // never adopt a *different* one down the line.
        SmilingProfessorEntity adopt = pickKeepProfessor(loaded, overworld.getServer());
        data.setProfessorId(adopt.getUUID());
        data.setProfessorPos(adopt.blockPosition());
        return adopt;
    }

    private static SmilingProfessorEntity findLoadedByUuid(ServerLevel overworld, UUID id) {
        if (id == null) return null;
        for (Entity e : overworld.getAllEntities()) {
            // Only entities that are alive and loaded match. An unloaded or dead Professor gives
            // null.
            if (e instanceof SmilingProfessorEntity p && p.isAlive() && id.equals(p.getUUID())) {
                return p;
            }
        }
        return null;
    }

    private static List<SmilingProfessorEntity> collectProfessors(ServerLevel overworld) {
        List<SmilingProfessorEntity> out = new ArrayList<>();
        for (Entity e : overworld.getAllEntities()) {
            if (e instanceof SmilingProfessorEntity p && p.isAlive()) out.add(p);
        }
        return out;
    }

    /** The professor to keep among duplicates: nearest to a player, else first. */
    private static SmilingProfessorEntity pickKeepProfessor(List<SmilingProfessorEntity> profs,
                                                            MinecraftServer server) {
        // With no server or no players, the first professor in the list is kept.
        List<ServerPlayer> players = server != null
                ? server.getPlayerList().getPlayers() : List.of();
        // Precondition: profs is non-empty. Both callers return early on an empty list.
        SmilingProfessorEntity keep = profs.get(0);
        double bestSq = Double.MAX_VALUE;
        if (!players.isEmpty()) {
            for (SmilingProfessorEntity p : profs) {
                for (ServerPlayer pl : players) {
                    double d = p.distanceToSqr(pl);
                    // Keeps the professor with the smallest squared distance to any player. On a
                    // tie, the earlier pair wins because the comparison is strict.
                    if (d < bestSq) { bestSq = d; keep = p; }
                }
            }
        }
        return keep;
    }

    /** Discard (not damage) every faction follower bound to a given professor. */
    private static int discardFollowersOf(ServerLevel overworld, UUID profId) {
        List<Entity> all = new ArrayList<>();
        // Copies the level's entities into a list first, so discarding followers doesn't change
        // the sequence being iterated.
        overworld.getAllEntities().forEach(all::add);
        int n = 0;
        for (Entity e : all) {
            // A follower must be both a ProfessorFactionMob and a Mob, be alive, and name this
            // professor's id. The count is returned for logging.
            if (e instanceof ProfessorFactionMob m
                    && e instanceof Mob mob
                    && mob.isAlive()
                    && profId.equals(m.getProfessorId())) {
                e.remove(Entity.RemovalReason.DISCARDED);
                n++;
            }
        }
        return n;
    }

    // ── Spawn-position helpers ───────────────────────────────────────────────

    private static BlockPos findSpawnPos(ServerLevel level, BlockPos base) {
        for (int r = 0; r <= SEARCH_RADIUS; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Visits only the ring at distance r. Ring 0 is the base column and ring r
                    // holds 8r columns, so up to 625 columns are tried, nearest rings first.
                    if (r > 0 && Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    // Each column is scanned from the base's own Y, not from the surface.
                    BlockPos ground = findGround(level, base.offset(dx, 0, dz));
                    if (ground != null) return ground;
                }
            }
        }
        return null;
    }

    /**
     * Scan down up to 24 blocks from {@code column} for a solid, occluding block
     * with two air blocks above it; returns the position just above that block.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos column) {
        int y = column.getY();
        // Checks Y down to Y−23 only. For example, from Y = 70 it tests down to 47 and returns
        // null if there is no ground in that range.
        for (int i = 0; i < 24; i++) {
            BlockPos check = new BlockPos(column.getX(), y - i, column.getZ());
            BlockState below = level.getBlockState(check);
            BlockState above = level.getBlockState(check.above());
            BlockState above2 = level.getBlockState(check.above(2));
            // Needs a solid, occluding block with two free blocks above it, so a two-block-tall
            // entity fits.
            if (!below.isAir() && below.canOcclude() && above.isAir() && above2.isAir()) {
                // Returns the first air block, which is where the entity is placed.
                return check.above();
            }
        }
        return null;
    }
}
