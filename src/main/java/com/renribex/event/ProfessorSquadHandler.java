package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.entity.AdvancedMob;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.world.ProfessorGlobalData;
import com.renribex.world.ProfessorTerritory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;

/**
 * Groups the advanced faction mobs around the faction base into small squads. Each squad
 * leader carries a persistent role and anchor points:
 *
 * <ul>
 *   <li><b>inner</b> – a single post on a ring close to the base</li>
 *   <li><b>outer</b> – a single post beyond a connected flag, or on an outer ring around
 *       the base</li>
 *   <li><b>patrol</b> – a short route of points on a ring around the base</li>
 * </ul>
 *
 * <p>Squad identity is stored in persistent data:
 * {@code renribex_squad_role} (leader: role index), {@code renribex_squad_leader}
 * (member: leader uuid), {@code renribex_squad_post} (long, leader: post position),
 * {@code renribex_patrol_route} / {@code renribex_patrol_idx} (leader: patrol route).
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorSquadHandler {

    /**
     * Logs each squad opening and each squad teleport at info level.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /** People per squad, leader included. */
    private static final int SQUAD_SIZE = 4;
    /** Minimum distance between two anchor points. */
    private static final double SQUAD_GAP = 24.0;
    /** Waypoints in a patrol route. */
    private static final int PATROL_WAYPOINTS = 3;
    /**
     * Inner ring radius band around the base, in blocks.
     */
    private static final double INNER_MIN = 8, INNER_MAX = 18;
    /** Outer ring around the base, used when no post beyond a flag is found. */
    private static final double OUTER_MIN = 34, OUTER_MAX = 48;
    /** Patrol route ring. */
    private static final double PATROL_MIN = 20, PATROL_MAX = 40;
    /** Distance band of an outer post beyond a connected flag. */
    private static final double FLAG_POST_MIN = 8, FLAG_POST_MAX = 20;
    /**
     * At 20 ticks per second, 1200 ticks means at most one squad teleport per minute.
     */
    private static final long TELEPORT_INTERVAL_TICKS = 1200L;
    private static final double TELEPORT_MIN_DIST = 8.0;
    /**
     * Held only in memory, so after a server start the first scan may teleport at once.
     */
    private static long nextTeleportTick = 0;
    /**
     * Half-width of the scan box around the base, so the box spans 384 blocks on each horizontal
     * axis.
     */
    private static final double SQUAD_AREA = 192.0;
    /** Squared distance within which a mob's home village counts as the base. */
    private static final double HOME_OWN = 64.0 * 64.0;
    /** Slack passed to the territory check for anchors. */
    private static final double ANCHOR_SLACK = 24.0;
    /**
     * Random placements tried per ring or route before the attempt gives up.
     */
    private static final int PLACE_TRIES = 32;
    /** Squad roster / anchor validation rate. */
    private static final long SCAN_INTERVAL_TICKS = 600L;

    /** In-memory view of one squad for a single scan. */
    private static final class Squad {
        final UUID leader;
        final int role;
        /**
         * A new squad starts at 1 because the leader has no member tag of its own.
         */
        int size = 1; // leader counts

        Squad(UUID leader, int role) {
            this.leader = leader;
            this.role = role;
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        // Squads exist only in the overworld. Other dimensions never reach the roster logic.
        if (!(event.getLevel() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) return;
        // Runs every 600 ticks, i.e. every 30 seconds, aligned to absolute game time.
        if (level.getGameTime() % SCAN_INTERVAL_TICKS != 0) return;

        BlockPos base = ProfessorGlobalData.get(level).getFactionTarget();
        // Without a faction base there is nothing to anchor to, and existing tags stay untouched.
        if (base == null) return;

        List<Mob> advanced = new ArrayList<>(level.getEntitiesOfClass(Mob.class,
                new AABB(base).inflate(SQUAD_AREA),
                e -> e instanceof AdvancedMob && e instanceof ProfessorFactionMob && isBaseStaff(e, base)));
        if (advanced.isEmpty()) return;

        // Must run before the roster is built. Leaders with invalid anchors lose their role here,
        // so their members find no squad below and are reassigned.
        clearStale(level, advanced, base);

        // Refresh the roster: each tagged leader becomes a squad and contributes its anchors.
        Map<UUID, Squad> squads = new LinkedHashMap<>();
        List<BlockPos> anchors = new ArrayList<>();
        for (Mob mob : advanced) {
            CompoundTag pd = mob.getPersistentData();
            // Only leaders are read in this pass, so every squad and every anchor is known before
            // any member is placed.
            if (!pd.contains("renribex_squad_role")) continue;
            squads.put(mob.getUUID(), new Squad(mob.getUUID(), pd.getInt("renribex_squad_role")));
            anchors.addAll(anchorPoints(pd));
        }

        // Members stay with their leader's squad while it has room; the rest fill a missing
        // role, else join the least-filled squad, else open a new one.
        List<Mob> waiting = new ArrayList<>();
        for (Mob mob : advanced) {
            CompoundTag pd = mob.getPersistentData();
            if (pd.contains("renribex_squad_role")) continue;
            // A leader tag pointing at a mob outside this scan, or at one no longer leading,
            // yields no squad.
            Squad squad = pd.hasUUID("renribex_squad_leader")
                    ? squads.get(pd.getUUID("renribex_squad_leader")) : null;
            // Members are kept in list order, so once a squad holds SQUAD_SIZE the later ones lose
            // their tag.
            if (squad != null && squad.size < SQUAD_SIZE) {
                squad.size++;
            } else {
                pd.remove("renribex_squad_leader");
                waiting.add(mob);
            }
        }
        for (Mob mob : waiting) {
            // A mob with a target stays untagged and is retried on the next scan.
            if (mob.getTarget() != null) continue; // never reassign a fighter mid-chase
            Squad squad = null;
            // Recomputed for every mob, because a squad opened for the previous mob can fill the
            // gap.
            int missing = missingRole(squads);
            if (missing >= 0) squad = openSquad(level, base, mob, missing, squads, anchors);
            // When every role exists, joining comes before opening, so new squads appear only when
            // all squads are full.
            if (squad == null) squad = pickSquad(level, mob, squads);
            if (squad == null) squad = openSquad(level, base, mob, -1, squads, anchors);
            if (squad == null) continue; // no spot either; next scan retries
            // A mob that just opened its own squad is its leader and gets no member tag.
            if (!squad.leader.equals(mob.getUUID())) {
                mob.getPersistentData().putUUID("renribex_squad_leader", squad.leader);
            }
            squad.size++;
        }

        // Runs after the roster so that newly opened squads can move in the same scan.
        dispatchTeleport(level, base, squads, advanced);
    }

    private static BlockPos anchorOf(CompoundTag pd) {
        List<BlockPos> points = anchorPoints(pd);
        return points.isEmpty() ? null : points.get(0);
    }

    private static void dispatchTeleport(ServerLevel level, BlockPos base, Map<UUID, Squad> squads, List<Mob> advanced) {
        // Only one squad is moved per interval; the return after a successful move ends the loop.
        if (level.getGameTime() < nextTeleportTick) return;
        for (Squad squad : squads.values()) {
            Entity entity = level.getEntity(squad.leader);
            if (!(entity instanceof Mob leader) || !leader.isAlive() || leader.getTarget() != null) continue;
            BlockPos anchor = anchorOf(leader.getPersistentData());
            if (anchor == null || !anchorValid(level, base, anchor) || !level.isLoaded(anchor)) continue;
            double ax = anchor.getX() + 0.5;
            double az = anchor.getZ() + 0.5;
            // A leader already within 8 blocks of its anchor (64 squared) is left in place.
            if (leader.distanceToSqr(ax, anchor.getY(), az) <= 64.0) continue;

            leader.teleportTo(ax, anchor.getY(), az);
            leader.getNavigation().stop();
            int moved = 1;
            for (Mob mate : advanced) {
                // Fighting members are left behind, and only mates tagged with this leader follow.
                if (mate == leader || mate.getTarget() != null) continue;
                CompoundTag pd = mate.getPersistentData();
                if (!pd.hasUUID("renribex_squad_leader")
                        || !squad.leader.equals(pd.getUUID("renribex_squad_leader"))) continue;
                double ang = level.random.nextDouble() * Math.PI * 2.0;
                // Mates land 1.5 to 4 blocks from the anchor centre, at the anchor's Y without any
                // ground check.
                double r = 1.5 + level.random.nextDouble() * 2.5;
                mate.teleportTo(ax + Math.cos(ang) * r, anchor.getY(), az + Math.sin(ang) * r);
                mate.getNavigation().stop();
                moved++;
            }
            nextTeleportTick = level.getGameTime() + TELEPORT_INTERVAL_TICKS;
            LOGGER.info("[Squad] teleport {} squad into position at ({}, {}, {}) , units {}",
                    roleName(squad.role), anchor.getX(), anchor.getY(), anchor.getZ(), moved);
            return;
        }
    }

    private static boolean isBaseStaff(Entity e, BlockPos base) {
        BlockPos home = ((ProfessorFactionMob) e).getHomeVillage();
        // Mobs without a home village count as base staff.
        return home == null || home.distSqr(base) <= HOME_OWN;
    }

    /** An anchor within 128 blocks of the base or on own territory holds. */
    private static boolean anchorValid(ServerLevel level, BlockPos base, BlockPos p) {
        // 16384 is 128 squared. Anchors this close hold without a territory lookup.
        if (p.distSqr(base) <= 16384.0) return true;
        return ProfessorTerritory.contains(level, p.getX() + 0.5, p.getZ() + 0.5, ANCHOR_SLACK);
    }

    /** Drop squad tags whose anchors are no longer valid or whose leader is gone. */
    private static void clearStale(ServerLevel level, List<Mob> advanced, BlockPos base) {
        for (Mob mob : advanced) {
            CompoundTag pd = mob.getPersistentData();
            if (pd.contains("renribex_squad_role")) {
                boolean valid = true;
                // A single invalid point drops the whole patrol route, not just that point.
                for (BlockPos p : anchorPoints(pd)) {
                    if (!anchorValid(level, base, p)) { valid = false; break; }
                }
                if (!valid) {
                    pd.remove("renribex_squad_role");
                    pd.remove("renribex_squad_post");
                    pd.remove("renribex_patrol_route");
                    pd.remove("renribex_patrol_idx");
                }
            } else if (pd.hasUUID("renribex_squad_leader")) {
                Entity e = level.getEntity(pd.getUUID("renribex_squad_leader"));
                // A leader that cannot be found in this level, is dead, or is not an advanced mob
                // releases the member.
                if (!(e instanceof Mob leader) || !leader.isAlive() || !(e instanceof AdvancedMob)) {
                    pd.remove("renribex_squad_leader");
                }
            }
        }
    }

    /** Points a squad anchors to: its single post, or the whole patrol route. */
    private static List<BlockPos> anchorPoints(CompoundTag pd) {
        // A post takes precedence over a route if both tags are present.
        if (pd.contains("renribex_squad_post")) {
            return List.of(BlockPos.of(pd.getLong("renribex_squad_post")));
        }
        if (pd.contains("renribex_patrol_route")) {
            long[] route = pd.getLongArray("renribex_patrol_route");
            List<BlockPos> list = new ArrayList<>(route.length);
            for (long pos : route) list.add(BlockPos.of(pos));
            return list;
        }
        return List.of();
    }

    /** First role (inner, outer, patrol order) no squad has yet, else {@code -1}. */
    private static int missingRole(Map<UUID, Squad> squads) {
        boolean[] has = new boolean[3];
        for (Squad s : squads.values()) {
            // Roles outside 0..2 are ignored, so a leader with such a role never fills a slot.
            if (s.role >= 0 && s.role < has.length) has[s.role] = true;
        }
        for (int i = 0; i < has.length; i++) if (!has[i]) return i;
        return -1;
    }

    private static int leastRole(Map<UUID, Squad> squads) {
        int[] counts = new int[3];
        for (Squad s : squads.values()) {
            if (s.role >= 0 && s.role < counts.length) counts[s.role]++;
        }
        int best = 0;
        // Ties go to the lower index, so an empty map yields 0 (inner).
        for (int i = 1; i < counts.length; i++) if (counts[i] < counts[best]) best = i;
        return best;
    }

    /** Non-full squad with the fewest members (closest breaks ties), or null. */
    private static Squad pickSquad(ServerLevel level, Mob mob, Map<UUID, Squad> squads) {
        Squad best = null;
        double bestDist = Double.MAX_VALUE;
        for (Squad s : squads.values()) {
            if (s.size >= SQUAD_SIZE) continue;
            Entity e = level.getEntity(s.leader);
            // A leader that cannot be found sorts last among squads of equal size.
            double dist = e instanceof Mob leader ? mob.distanceToSqr(leader) : Double.MAX_VALUE;
            if (best == null || s.size < best.size || (s.size == best.size && dist < bestDist)) {
                best = s;
                bestDist = dist;
            }
        }
        return best;
    }

    /**
     * Open a squad with this mob as leader, trying the requested role first and then the
     * others.
     *
     * @param requestedRole role to try first ({@code -1} = least-filled role)
     */
    private static Squad openSquad(ServerLevel level, BlockPos base, Mob leader,
                                   int requestedRole, Map<UUID, Squad> squads, List<BlockPos> anchors) {
        // Roles are tried in cyclic order, e.g. first = 1 tries outer, patrol, inner.
        int first = requestedRole >= 0 ? requestedRole : leastRole(squads);
        for (int i = 0; i < 3; i++) {
            int role = i == 0 ? first : (first + i) % 3;
            List<BlockPos> points = switch (role) {
                case 0 -> pickRing(level, base, INNER_MIN, INNER_MAX, anchors);
                case 1 -> pickOuter(level, base, anchors);
                default -> pickRoute(level, base, anchors);
            };
            // A role whose points cannot be placed is skipped and the next one is tried. If all
            // three fail, null is returned.
            if (points == null || points.isEmpty()) continue;
            CompoundTag pd = leader.getPersistentData();
            pd.putInt("renribex_squad_role", role);
            // A mob that becomes a leader must drop any member tag so it is counted only as a
            // leader.
            pd.remove("renribex_squad_leader");
            if (role == 2) {
                long[] route = new long[points.size()];
                for (int k = 0; k < points.size(); k++) route[k] = points.get(k).asLong();
                pd.putLongArray("renribex_patrol_route", route);
                pd.putInt("renribex_patrol_idx", 0);
                pd.remove("renribex_squad_post");
            } else {
                pd.putLong("renribex_squad_post", points.get(0).asLong());
                pd.remove("renribex_patrol_route");
                pd.remove("renribex_patrol_idx");
            }
            // Adding the new points now keeps later squads opened in the same scan SQUAD_GAP apart
            // from this one.
            anchors.addAll(points);
            Squad squad = new Squad(leader.getUUID(), role);
            squads.put(leader.getUUID(), squad);
            BlockPos head = points.get(0);
            LOGGER.info("[Squad] open {} squad: leader {} , anchor ({}, {}, {}) , points {}",
                    roleName(role), leader.getUUID(), head.getX(), head.getY(), head.getZ(), points.size());
            return squad;
        }
        return null;
    }

    /**
     * A perimeter post 8 to 20 blocks beyond a connected flag, pointing away from the base,
     * else a point on the outer ring around the base.
     */
    private static List<BlockPos> pickOuter(ServerLevel level, BlockPos base, List<BlockPos> anchors) {
        for (BlockPos flag : ProfessorTerritory.connectedFlagPositions(level)) {
            double dx = flag.getX() - base.getX();
            double dz = flag.getZ() - base.getZ();
            double len = Math.sqrt(dx * dx + dz * dz);
            // A flag standing on the base has no outward direction and is skipped.
            if (len < 0.0001) continue;
            double ux = dx / len, uz = dz / len;
            for (int i = 0; i < PLACE_TRIES; i++) {
                // Gives 8 to 20 blocks beyond the flag along the base-to-flag direction, matching
                // FLAG_POST_MIN..FLAG_POST_MAX.
                double dist = 8.0 + level.random.nextDouble() * 12.0;
                BlockPos raw = BlockPos.containing(
                        flag.getX() + 0.5 + ux * dist, flag.getY(), flag.getZ() + 0.5 + uz * dist);
                // Spacing is checked on the raw point; the ground point differs only in height.
                if (!spaced(raw, anchors)) continue;
                BlockPos ground = findGround(level, raw);
                if (ground != null) return List.of(ground);
            }
        }
        return pickRing(level, base, OUTER_MIN, OUTER_MAX, anchors);
    }

    /** One ground point in the given ring around the base, free of other anchors. */
    private static List<BlockPos> pickRing(ServerLevel level, BlockPos base, double min, double max,
                                           List<BlockPos> anchors) {
        for (int i = 0; i < PLACE_TRIES; i++) {
            BlockPos raw = ringPoint(level, base, min, max);
            if (!spaced(raw, anchors)) continue;
            BlockPos ground = findGround(level, raw);
            if (ground != null) return List.of(ground);
        }
        return null;
    }

    /** {@link #PATROL_WAYPOINTS} ground points on the patrol ring, spaced from each other and other anchors. */
    private static List<BlockPos> pickRoute(ServerLevel level, BlockPos base, List<BlockPos> anchors) {
        for (int i = 0; i < PLACE_TRIES; i++) {
            List<BlockPos> route = new ArrayList<>(PATROL_WAYPOINTS);
            // A copy keeps waypoints from a failed attempt out of the shared anchor list.
            // Waypoints must also keep SQUAD_GAP from each other.
            List<BlockPos> taken = new ArrayList<>(anchors);
            boolean ok = true;
            for (int k = 0; k < PATROL_WAYPOINTS; k++) {
                BlockPos raw = ringPoint(level, base, PATROL_MIN, PATROL_MAX);
                // Any failed waypoint discards the whole route and starts a fresh try.
                if (!spaced(raw, taken)) { ok = false; break; }
                BlockPos ground = findGround(level, raw);
                if (ground == null) { ok = false; break; }
                route.add(ground);
                taken.add(ground);
            }
            if (ok) return route;
        }
        return null;
    }

    private static BlockPos ringPoint(ServerLevel level, BlockPos base, double min, double max) {
        double ang = level.random.nextDouble() * Math.PI * 2.0;
        double dist = min + level.random.nextDouble() * (max - min);
        // Offsets are rounded to whole blocks, e.g. angle 0 and distance 12.6 give +13 on X. Y
        // stays at the base height.
        return base.offset((int) Math.round(Math.cos(ang) * dist), 0, (int) Math.round(Math.sin(ang) * dist));
    }

    private static boolean spaced(BlockPos p, List<BlockPos> anchors) {
        double gap = SQUAD_GAP * SQUAD_GAP;
        for (BlockPos a : anchors) {
            if (a.distSqr(p) < gap) return false;
        }
        return true;
    }

    /** First dry air block above a non-air block within three steps of a raw ring point. */
    private static BlockPos findGround(ServerLevel level, BlockPos center) {
        // Points in unloaded chunks fail instead of loading them.
        if (!level.hasChunkAt(center)) return null;
        // Scans from 3 below to 3 above the raw point and takes the lowest match, so the result is
        // up to 4 blocks above it.
        for (int y = -3; y <= 3; y++) {
            BlockPos p = center.offset(0, y, 0);
            if (level.getBlockState(p).isAir()) continue;
            BlockPos stand = p.above();
            if (level.getBlockState(stand).isAir() && level.getFluidState(stand).isEmpty()) return stand;
        }
        return null;
    }

    private static String roleName(int role) {
        return switch (role) {
            case 0 -> "inner";
            case 1 -> "outer";
            default -> "patrol";
        };
    }
}
