/*
 * Returns an owner's companions to a home position. It also tracks where each owned entity was
 * last seen, so companions in unloaded chunks can still be found. Join and leave events keep the
 * tracker map up to date. bringCompanionsHome first teleports matching entities in loaded levels,
 * then loads the recorded chunks to find the rest. A shared set of handled UUIDs stops any entity
 * from moving twice and provides each one's spacing slot.
 */
package com.renribex.util;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import org.slf4j.Logger;

public final class CompanionHelper {
    private static final Logger LOGGER = LogUtils.getLogger();

    private CompanionHelper() {}

    /**
     * Bring EVERY companion OF {@code ownerUuid} back to {@code homePos} in
     * {@code homeLevel}, spread around it.
     *
     * <p>Path A — scans {@code srv.getAllLevels()} for loaded entities matching
     * {@code OwnableEntity.getOwnerUUID() == ownerUuid}.
     *
     * <p>Path B — for companions recorded by {@link CompanionTracker}, loads the
     * companion's last-known chunk and its four direct neighbours via
     * {@code level.getChunk(cx, cz)}, then retries {@code level.getEntity(uuid)}.
     * The owner's records are cleared afterwards.</p>
     */
    public static void bringCompanionsHome(MinecraftServer srv, UUID ownerUuid,
                                             ServerLevel homeLevel, BlockPos homePos) {
        if (srv == null || ownerUuid == null || homeLevel == null || homePos == null) return;
        // ── Pass 1: all-loaded-levels scan ──
        Set<UUID> done = new HashSet<>();
        // Matches are collected first, so teleports into other levels do not run while a level's
        // entity collection is being iterated.
        List<Entity> found = new ArrayList<>();
        for (ServerLevel lvl : srv.getAllLevels()) {
            for (var e : lvl.getEntities().getAll()) {
                if (isCompanionOf(e, ownerUuid)) {
                    found.add(e);
                }
            }
        }
        for (Entity e : found) {
            teleportToHome(e, homeLevel, homePos, done);
        }
        // ── Pass 2: unloaded-chunk fallback ──
        List<CompanionTracker.Rec> recs = new ArrayList<>();
        // Matching records are copied to a list because they are removed from the map after the
        // loop. Records for companions already moved in pass 1 are included; teleportToHome skips
        // those through the done set.
        for (CompanionTracker.Rec r : CompanionTracker.BY_ENTITY.values()) {
            if (r.ownerUuid.equals(ownerUuid)) recs.add(r);
        }
        int recovered = 0;
        for (CompanionTracker.Rec r : recs) {
            ServerLevel lvl = srv.getLevel(r.dim);
            if (lvl == null) continue;
            Entity e = loadAndGet(lvl, r.cx, r.cz, r.entityUuid);
            // The recorded chunk is tried first, then its four edge neighbours. A record is
            // refreshed only on join and leave, so the entity may have crossed a chunk border
            // since.
            if (e == null) e = loadAndGet(lvl, r.cx + 1, r.cz, r.entityUuid);
            if (e == null) e = loadAndGet(lvl, r.cx - 1, r.cz, r.entityUuid);
            if (e == null) e = loadAndGet(lvl, r.cx, r.cz + 1, r.entityUuid);
            if (e == null) e = loadAndGet(lvl, r.cx, r.cz - 1, r.entityUuid);
            // A record can be stale, so ownership and liveness are checked again on the loaded
            // entity.
            if (e != null && isCompanionOf(e, ownerUuid)) {
                teleportToHome(e, homeLevel, homePos, done);
                recovered++;
            }
        }
        // Every gathered record for this owner is dropped, including those whose entity was not
        // found in the five chunks.
        for (CompanionTracker.Rec r : recs) CompanionTracker.BY_ENTITY.remove(r.entityUuid);
        if (recovered > 0) {
            LOGGER.info("[CompanionHelper] 从未加载区块强制找回并带回 {} 只随从", recovered);
        }
    }

    /** Force-load {@code (cx, cz)} and look up the entity by UUID. */
    private static Entity loadAndGet(ServerLevel lvl, int cx, int cz, UUID uuid) {
        // Loads the chunk first so an entity stored there can be looked up; getEntity still
        // returns null if the entity is not present.
        lvl.getChunk(cx, cz);  // blocks until loaded
        return lvl.getEntity(uuid);
    }

    private static boolean isCompanionOf(Entity e, UUID ownerUuid) {
        if (!(e instanceof OwnableEntity oe)) return false;
        UUID o = oe.getOwnerUUID();
        return o != null && o.equals(ownerUuid) && e.isAlive();
    }

    /** Places companions on a golden-angle spiral around the home position. */
    private static void teleportToHome(Entity e, ServerLevel homeLevel, BlockPos homePos,
                                         Set<UUID> done) {
        // An entity already placed during this call is skipped, which leaves the slot count
        // unchanged.
        if (done.contains(e.getUUID())) return;
        int i = done.size();
        // The slot index equals the number of entities already placed, and the golden angle (about
        // 137.5°) spreads slots around the centre. Because of integer division, slots 0–5 sit 1.5
        // blocks out and slots 6–11 sit 2.2. Slot 1 lands about (-1.11, +1.01) from the block
        // centre.
        double ang = i * 2.399963229728653;
        double rad = 1.5 + 0.7 * (i / 6);
        double x = homePos.getX() + 0.5 + Math.cos(ang) * rad;
        double z = homePos.getZ() + 0.5 + Math.sin(ang) * rad;
        double y = homePos.getY() + 1.0;
        e.teleportTo(homeLevel, x, y, z,
                EnumSet.noneOf(RelativeMovement.class),
                e.getYRot(), e.getXRot());
        done.add(e.getUUID());
    }

    // ════════ Inner: Companion Tracker ════════
    // Maintains a small server-side map {entity uuid → card (dim + chunk pos + owner uuid)}
    // updated whenever an owned OwnableEntity joins/leaves any level.
    @EventBusSubscriber(modid = "renribex")
    public static final class CompanionTracker {
        /**
         * Holds one record per entity UUID, and a later event for the same entity overwrites the
         * earlier record.
         */
        static final Map<UUID, Rec> BY_ENTITY = new ConcurrentHashMap<>();

        @SubscribeEvent
        public static void onJoin(EntityJoinLevelEvent ev) {
            record(ev.getLevel(), ev.getEntity());
        }

        @SubscribeEvent
        public static void onLeave(EntityLeaveLevelEvent ev) {
            record(ev.getLevel(), ev.getEntity());
        }

        private static void record(Level level, Entity e) {
            if (level.isClientSide()) return;
            if (!(e instanceof OwnableEntity oe) || oe.getOwnerUUID() == null) return;
            UUID eu = e.getUUID();
            // Killed or discarded entities, and dead ones with no removal reason, lose their
            // record. Unloading keeps the record with the last chunk, which is what pass 2 relies
            // on.
            if (!e.isAlive() && (e.getRemovalReason() == null || e.getRemovalReason().shouldDestroy())) {
                BY_ENTITY.remove(eu);
                return;
            }
            BlockPos p = e.blockPosition();
            // An arithmetic shift floors block coordinates to chunk coordinates, e.g. x = -17
            // gives chunk -2.
            BY_ENTITY.put(eu, new Rec(eu, oe.getOwnerUUID(), level.dimension(),
                    p.getX() >> 4, p.getZ() >> 4));
        }

        static final class Rec {
            final UUID entityUuid;
            final UUID ownerUuid;
            final ResourceKey<Level> dim;
            final int cx, cz;

            Rec(UUID entityUuid, UUID ownerUuid, ResourceKey<Level> dim, int cx, int cz) {
                this.entityUuid = entityUuid;
                this.ownerUuid = ownerUuid;
                this.dim = dim;
                this.cx = cx;
                this.cz = cz;
            }
        }
    }
}
