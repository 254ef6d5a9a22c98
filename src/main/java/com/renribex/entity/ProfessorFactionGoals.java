package com.renribex.entity;

import com.mojang.logging.LogUtils;
import com.renribex.util.PlayerSide;
import com.renribex.world.ProfessorGlobalData;
import com.renribex.world.ProfessorTerritory;
import com.renribex.world.RecruitData;
import com.renribex.world.StationData;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/** Shared faction AI goals:
 *  <ol>
 *    <li>{@link #follow} — follow the recruiting player, or the owning professor;</li>
 *    <li>{@link #patrolHome} — when not recruited but homed or stationed, wander around the
 *        anchor on a leash;</li>
 *    <li>{@link #clearHostiles} — target nearby monsters and orcs.</li>
 *  </ol>
 *  Tunables are exposed as constants so call sites can share the same ranges.
 */
public final class ProfessorFactionGoals {
   private static final Logger LOGGER = LogUtils.getLogger();

    private ProfessorFactionGoals() {}

    // ---- Follow tunables ----
    /** Below this distance from the recruiting player, the mob considers itself "at attention". */
    public static final double RECRUIT_NEAR_DIST = 6.0;
    /** Distance beyond which the recruit teleports back near the player. */
    public static final double RECRUIT_TELEPORT_DIST = 10.0;
    /** Idle wander around the player: a destination RECRUIT_WANDER_MIN..RECRUIT_WANDER_MAX
     *  blocks away from the player. */
    public static final double RECRUIT_WANDER_MIN = 3.0;
    public static final double RECRUIT_WANDER_MAX = 6.0;
    /** Vertical gap (in blocks) above which the recruit is teleported to the player even when
     *  the horizontal distance hasn't crossed {@link #RECRUIT_TELEPORT_DIST}. */
    public static final double FOLLOW_MAX_Y_DIFF = 3.0;
    /** How often (in ticks) the recruit-follow runs the stuck check. */
    public static final int STUCK_CHECK_INTERVAL = 10;
    /** Below this much squared movement across STUCK_CHECK_INTERVAL, the mob is judged stuck. */
    public static final double STUCK_MIN_MOVE_SQ = 0.25;
    /** After this many consecutive stuck checks, the recruit is teleported near the player. */
    public static final int STUCK_RETRY_LIMIT = 3;
    /** Teleport distance used instead of {@link #RECRUIT_TELEPORT_DIST} while the leader is
     *  riding a vehicle. */
    public static final double TELEPORT_DIST_ON_VEHICLE = 32.0;


    // ---- Recruit data lookup (rebuilt at most every RECRUIT_CACHE_INTERVAL ticks) ----

    private static final Map<UUID, RecruitData.Entry> RECRUIT_CACHE =
            new ConcurrentHashMap<>();
    /**
     * Long.MIN_VALUE marks "never built". The tick and the map are static, so one cache serves
     * every mob that calls recruitEntry.
     */
    private static long RECRUIT_CACHE_TICK = Long.MIN_VALUE;
    private static final int RECRUIT_CACHE_INTERVAL = 10; // ~0.5s at 20tps

    /** This mob's recruit entry: rebuilt at most once per {@link #RECRUIT_CACHE_INTERVAL} ticks,
     *  then a UUID-keyed lookup. */
    public static RecruitData.Entry recruitEntry(Mob mob) {
        if (!(mob.level() instanceof ServerLevel sl)) return null;
        long now = sl.getGameTime();
        // The sentinel test must come first: with the tick at Long.MIN_VALUE, now -
        // RECRUIT_CACHE_TICK overflows and goes negative for any non-negative game time, so the
        // interval test alone would never rebuild. A cache built at tick 100 is rebuilt on the
        // first lookup at tick 110 or later, or on any lookup where game time has gone backwards.
        if (RECRUIT_CACHE_TICK == Long.MIN_VALUE || now - RECRUIT_CACHE_TICK >= RECRUIT_CACHE_INTERVAL
                || now < RECRUIT_CACHE_TICK /* world reloaded */) {
            // Clear before refilling so entries removed from RecruitData disappear. If
            // RecruitData.of returns null, the cache stays empty and every lookup returns null
            // until the next rebuild.
            RECRUIT_CACHE.clear();
            RecruitData d = RecruitData.of(sl);
            // If two entries share a mobId, the later one in the snapshot wins.
            if (d != null) for (RecruitData.Entry e : d.snapshot()) RECRUIT_CACHE.put(e.mobId, e);
            RECRUIT_CACHE_TICK = now;
        }
        // Between rebuilds this can be up to 9 ticks stale, in either direction: it may still
        // return a revoked recruit or not yet return a new one.
        return RECRUIT_CACHE.get(mob.getUUID());
    }

    // ---- Defense-station lookup (rebuilt at most every RECRUIT_CACHE_INTERVAL ticks) ----

    private static final Map<UUID, StationData.Entry> STATION_CACHE =
            new ConcurrentHashMap<>();
    private static long STATION_CACHE_TICK = Long.MIN_VALUE;

    /** This mob's station entry, cached the same way as {@link #recruitEntry}. */
    public static StationData.Entry stationEntry(Mob mob) {
        if (!(mob.level() instanceof ServerLevel sl)) return null;
        long now = sl.getGameTime();
        // Same rebuild rule as recruitEntry, including the sentinel-before-subtraction order. It
        // shares RECRUIT_CACHE_INTERVAL but keeps its own tick.
        if (STATION_CACHE_TICK == Long.MIN_VALUE || now - STATION_CACHE_TICK >= RECRUIT_CACHE_INTERVAL
                || now < STATION_CACHE_TICK) {
            STATION_CACHE.clear();
            StationData d = StationData.of(sl);
            if (d != null) for (StationData.Entry e : d.snapshot()) STATION_CACHE.put(e.mobId, e);
            STATION_CACHE_TICK = now;
        }
        return STATION_CACHE.get(mob.getUUID());
    }

    // ---- Shared engage rules / nearby-enemy scan ----

    /** Melee engage range. */
    public static final double ENGAGE_RANGE_MELEE = 4.0;
    /** Horizontal radius of the nearby-enemy scan. */
    public static final double ENGAGE_SCAN_RADIUS = 16.0;
    /** Leash distance: with an anchor, mobs only engage targets within this distance of it. */
    public static final double ENGAGE_LEASH_DIST = 10.0;

    /** Persistent-data keys for squad role, squad post and patrol route. The route is a
     *  packed BlockPos array; the index is the checkpoint the mob is currently heading to. */
    public static final String TAG_SQUAD_ROLE = "renribex_squad_role";
    public static final String TAG_SQUAD_POST = "renribex_squad_post";
    public static final String TAG_PATROL_ROUTE = "renribex_patrol_route";
    public static final String TAG_PATROL_IDX = "renribex_patrol_idx";
    public static final String TAG_SQUAD_LEADER = "renribex_squad_leader";
    public static final int ROLE_INNER = 0;
    public static final int ROLE_OUTER = 1;
    public static final int ROLE_PATROL = 2;

    /** Keeps the current target if still valid, otherwise scans for a new one. Returns the
     *  target only while it is farther than the engage range, i.e. while the caller should
     *  approach it; null otherwise. */
    public static LivingEntity engageTarget(Mob mob, LivingEntity anchor) {
        LivingEntity t = mob.getTarget();
        // Drop the current target if it died, is no longer hostile or left the engage zone.
        if (t != null && !(t.isAlive() && isHostileTarget(mob, t) && inEngageZone(mob, anchor, t))) {
            mob.setTarget(null); t = null;
        }
        if (t == null) {
            t = scanNearbyEnemy(mob, anchor);
            if (t == null) return null;
            mob.setTarget(t);
        }
        // Gun mobs stand off at ~75% of their gun range; melee mobs use ENGAGE_RANGE_MELEE.
        double range = mob instanceof GunMob gun ? Math.max(ENGAGE_RANGE_MELEE, gun.getGunRange() * 0.75)
                                                 : ENGAGE_RANGE_MELEE;
        // Squared comparison. A gun range of 20 gives a 15-block stand-off; Math.max keeps it at
        // least 4. The target stays set on the mob even when null is returned because it is
        // already within range.
        return mob.distanceToSqr(t) > range * range ? t : null;
    }

    /** {@link #engageTarget(Mob, LivingEntity)} without an anchor. */
    public static LivingEntity engageTarget(Mob mob) {
        return engageTarget(mob, null);
    }

    /** With a live anchor, both the mob and the target must be within
     *  {@link #ENGAGE_LEASH_DIST} of it; without one, everything is in the zone. */
    private static boolean inEngageZone(Mob mob, LivingEntity anchor, LivingEntity target) {
        // A dead anchor is treated like no anchor.
        if (anchor == null || !anchor.isAlive()) return true;
        double r = ENGAGE_LEASH_DIST;
        // If the mob itself has strayed outside the leash, nothing counts as in the zone, not even
        // targets right next to the anchor.
        if (mob.distanceToSqr(anchor) > r * r) return false;
        return target.distanceToSqr(anchor) <= r * r;
    }

    /** Nearest hostile mob within {@link #ENGAGE_SCAN_RADIUS} that is inside the engage zone;
     *  only scans every 10 ticks of the mob, null otherwise or if nothing qualifies. */
    public static LivingEntity scanNearbyEnemy(Mob mob, LivingEntity anchor) {
        if (!(mob.level() instanceof ServerLevel sl)) return null;
        // Scans only on every 10th tick of this mob's own tickCount. On the other ticks the caller
        // sees null, as if nothing were near.
        if (mob.tickCount % 10 != 0) return null;
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // The box grows by 16 horizontally and 4 vertically around the mob's own box. The nearest
        // choice uses full 3D squared distance.
        List<Mob> hits = sl.getEntitiesOfClass(Mob.class,
                mob.getBoundingBox().inflate(ENGAGE_SCAN_RADIUS, 4.0, ENGAGE_SCAN_RADIUS));
        for (Mob other : hits) {
            if (other == mob || !other.isAlive()) continue;
            if (!isHostileTarget(mob, other)) continue;
            if (!inEngageZone(mob, anchor, other)) continue;
            double d = mob.distanceToSqr(other);
            // On a tie the first mob found is kept.
            if (d < bestD) { bestD = d; best = other; }
        }
        return best;
    }

    public static LivingEntity scanNearbyEnemy(Mob mob) {
        return scanNearbyEnemy(mob, null);
    }

    /** The owning player if present in this mob's level and alive, otherwise null. */
    private static Player onlinePlayer(Mob mob, UUID ownerId) {
        // Only players in this mob's level are found; an owner in another dimension counts as
        // offline.
        if (!(mob.level() instanceof ServerLevel sl) || sl.getServer() == null) return null;
        Player p = sl.getPlayerByUUID(ownerId);
        return (p != null && p.isAlive()) ? p : null;
    }

    /** Teleports the mob to a random spot 3..6 blocks around the target, in the same level.
     *  If the spot at the target's Y has no room, the heightmap surface is used instead. */
    public static void teleportNear(Mob mob, LivingEntity target) {
        if (mob == null || target == null) return;
        mob.getNavigation().stop();
        // Navigation is stopped even when the teleport is skipped because the levels differ.
        if (!(target.level() instanceof ServerLevel sl) || sl != mob.level()) return;
        double ang = mob.getRandom().nextDouble() * Math.PI * 2.0;
        // Radius 3..6 blocks. These constants are declared after this method, which static fields
        // allow.
        double rad = RECRUIT_TELEPORT_MIN + mob.getRandom().nextDouble() * (RECRUIT_TELEPORT_MAX - RECRUIT_TELEPORT_MIN);
        int tx = (int) Math.floor(target.getX() + Math.cos(ang) * rad);
        int tz = (int) Math.floor(target.getZ() + Math.sin(ang) * rad);
        int ty = (int) Math.floor(target.getY());
        if (!hasRoomForMob(sl, tx, ty, tz)) {
            // Falls back to the surface height for this column. That spot is not checked for room
            // again.
            ty = sl.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    tx, tz);
        }
        // The block coordinates are centred with +0.5. An empty RelativeMovement set makes all
        // coordinates absolute; rotation is kept.
        mob.teleportTo(sl, tx + 0.5, ty, tz + 0.5, EnumSet.noneOf(RelativeMovement.class),
                mob.getYRot(), mob.getXRot());
    }
    public static final double RECRUIT_TELEPORT_MIN = 3.0;
    public static final double RECRUIT_TELEPORT_MAX = 6.0;

    /** True when the block at the position and the one above it have no collision shape. */
    private static boolean hasRoomForMob(ServerLevel sl, int x, int y, int z) {
        BlockPos p = new BlockPos(x, y, z);
        // Only the feet and head blocks are checked.
        return sl.getBlockState(p).getCollisionShape(sl, p).isEmpty()
            && sl.getBlockState(p.above()).getCollisionShape(sl, p.above()).isEmpty();
    }

    // ---- Goal 1: follow the leader ----

    /** Follow goal used for two cases:
     *    a) recruited mob: leader = recruiting player, found via {@link RecruitData};
     *    b) otherwise: leader = the professor from {@code profId}, only when the mob has no
     *       station, no home and the farewell isn't done yet.
     *  Recruits keep near the player, wander around them when close, and teleport back when
     *  too far, too high/low, or stuck. */
    public static Goal follow(Mob mob,
                              Supplier<UUID> profId,
                              Supplier<BlockPos> home,
                              double speed,
                              float minDist,
                              float maxDist) {
        return new Goal() {
            private LivingEntity leader = null;
            private boolean byRecruit = false;
            private int teleportCooldown = 0;
            private int pathRefresh = 0;
            private int wanderWait = 0;
            // Stuck-detection state — only meaningful while a recruit is walking to its leader.
            private Vec3 stuckLastPos = null;
            private int stuckTimer = 0;
            private int stuckCount = 0;
            { setFlags(EnumSet.of(Goal.Flag.MOVE)); }

            @Override public boolean canUse() {
                // Recruited mobs follow their recruiting player first.
                RecruitData.Entry rec = recruitEntry(mob);
                if (rec != null) {
                    byRecruit = true;
                    leader = onlinePlayer(mob, rec.ownerId);
                    // A recruit whose owner is offline, dead or in another level does not fall
                    // back to following the professor.
                    return leader != null;
                }
                // Stationed or homed mobs don't follow the professor.
                byRecruit = false;
                if (stationEntry(mob) != null) return false;
                if (home.get() != null) return false;
                leader = findProfessor();
                if (leader == null) return false;
                // No professor-following after the farewell.
                if (mob.level() instanceof ServerLevel sl
                        && ProfessorGlobalData.get(sl).isFarewellDone()) {
                    return false;
                }
                // Professor-following starts only beyond maxDist and continues until within
                // minDist. Recruits start and continue regardless of distance.
                return mob.distanceToSqr(leader) > maxDist * maxDist;
            }

            @Override public boolean canContinueToUse() {
                if (leader == null || !leader.isAlive()) return false;
                // The leader is not re-resolved while running. Only the recruit entry is
                // rechecked, and it can lag by up to RECRUIT_CACHE_INTERVAL ticks.
                if (byRecruit) return recruitEntry(mob) != null; // recruit revoked → stop following
                return mob.distanceToSqr(leader) > minDist * minDist;
            }

            @Override public void stop() {
                leader = null;
                byRecruit = false;
                // teleportCooldown, pathRefresh and wanderWait are not reset here, so they carry
                // over into the next run of this goal.
                stuckLastPos = null; stuckCount = 0;
            }

            @Override public void tick() {
                if (leader == null) return;
                // Hostiles near the leader take precedence over following.
                LivingEntity enemy = engageTarget(mob, leader);
                if (enemy != null) {
                    if (mob.getNavigation().isDone()) mob.getNavigation().moveTo(enemy, speed);
                    return;
                }
                if (!byRecruit) {
                    // Re-paths toward the professor on every tick.
                    mob.getNavigation().moveTo(leader, speed);
                    return;
                }
                double d2 = mob.distanceToSqr(leader);
                // The teleport distance is larger while the leader rides a vehicle.
                boolean onVehicle = leader.getVehicle() != null;
                double leash = onVehicle ? TELEPORT_DIST_ON_VEHICLE : RECRUIT_TELEPORT_DIST;
                double dy = Math.abs(mob.getY() - leader.getY());
                // The vertical test uses the full Y difference, so a recruit 3+ blocks above or
                // below the player is teleported even when standing right beside them.
                boolean stranded = d2 > leash * leash || dy > FOLLOW_MAX_Y_DIFF;
                if (stranded) {
                    stuckLastPos = null; stuckCount = 0;
                    // teleportCooldown is zeroed on every non-stranded tick, so the first stranded
                    // tick teleports at once. Later attempts wait 60 ticks if the mob is still off
                    // by more than FOLLOW_MAX_Y_DIFF vertically after the teleport, otherwise 10.
                    if (--teleportCooldown <= 0) {
                        teleportNear(mob, leader);
                        teleportCooldown = Math.abs(mob.getY() - leader.getY()) > FOLLOW_MAX_Y_DIFF ? 60 : 10;
                    }
                    return;
                }
                teleportCooldown = 0;
                // The 6..10 block band is walking range; the path is refreshed every 10 ticks.
                if (d2 > RECRUIT_NEAR_DIST * RECRUIT_NEAR_DIST) {
                    if (--pathRefresh <= 0) {
                        pathRefresh = 10;
                        // Walk to the point RECRUIT_NEAR_DIST from the player on the mob's side.
                        double ang = Math.atan2(mob.getZ() - leader.getZ(), mob.getX() - leader.getX());
                        mob.getNavigation().moveTo(leader.getX() - Math.cos(ang) * RECRUIT_NEAR_DIST,
                                leader.getY(),
                                leader.getZ() - Math.sin(ang) * RECRUIT_NEAR_DIST, speed);
                    }
                    // After STUCK_RETRY_LIMIT consecutive checks with too little movement,
                    // teleport the recruit to the player.
                    if (--stuckTimer <= 0) {
                        stuckTimer = STUCK_CHECK_INTERVAL;
                        Vec3 now = mob.position();
                        if (stuckLastPos != null && now.distanceToSqr(stuckLastPos) < STUCK_MIN_MOVE_SQ) {
                            if (++stuckCount >= STUCK_RETRY_LIMIT) {
                                // Reset both so the next detection starts from a fresh position
                                // after the teleport.
                                stuckCount = 0; stuckLastPos = null;
                                teleportNear(mob, leader);
                                return;
                            }
                        } else {
                            stuckCount = 0;
                        }
                        stuckLastPos = now;
                    }
                    return;
                }
                // Close enough — wander around the player now and then.
                stuckLastPos = null; stuckCount = 0;
                if (--wanderWait <= 0) {
                    // The next wander pick comes 40..119 ticks later, whether or not the previous
                    // move has finished.
                    wanderWait = 40 + mob.getRandom().nextInt(80);
                    double ang = mob.getRandom().nextDouble() * Math.PI * 2.0;
                    double rad = RECRUIT_WANDER_MIN + mob.getRandom().nextDouble() * (RECRUIT_WANDER_MAX - RECRUIT_WANDER_MIN);
                    mob.getNavigation().moveTo(
                            leader.getX() + Math.cos(ang) * rad, leader.getY(),
                            leader.getZ() + Math.sin(ang) * rad, speed * 0.6);
                }
            }

            private LivingEntity findProfessor() {
                UUID id = profId.get();
                if (id == null || !(mob.level() instanceof ServerLevel sl)) return null;
                Entity e = sl.getEntity(id);
                return (e instanceof SmilingProfessorEntity p && p.isAlive()) ? p : null;
            }
        };
    }

    // ---- Goal 2: patrol around a home position ----

    /** Wander near the mob's station post or home, kept within {@code range}. */
    public static Goal patrolHome(Mob mob, Supplier<BlockPos> home, double speed, double range) {
        return patrolHome(mob, home, speed, range, null);
    }

    /** Squad-aware variant: the patrol anchor is the mob's squad anchor ({@link #readSquadAnchor}). */
    public static Goal squadPatrol(Mob mob, Supplier<BlockPos> home, double speed, double range) {
        return patrolHome(mob, home, speed, range, () -> readSquadAnchor(mob));
    }

    /** This mob's squad anchor position: the squad post stored in its persistent data, or else
     *  the live squad leader's current position; null if neither applies. */
    public static BlockPos readSquadAnchor(Mob mob) {
        CompoundTag pd = mob.getPersistentData();
        if (pd.contains(TAG_SQUAD_POST))
            return BlockPos.of(pd.getLong(TAG_SQUAD_POST));
        if (pd.hasUUID(TAG_SQUAD_LEADER) && mob.level() instanceof ServerLevel sl) {
            Entity leader = sl.getEntity(pd.getUUID(TAG_SQUAD_LEADER));
            return (leader instanceof Mob m && m.isAlive())
                    ? m.blockPosition() : null;
        }
        return null;
    }

    /** Patrol core, anchored at {@code post} when it returns non-null: the leash re-centers on
     *  the post and the radius drops to {@link #SQUAD_TIGHT_RADIUS}. Stationed mobs use their
     *  station position with the same tight radius; unstationed patrol leaders walk their
     *  stored route instead. */
    public static Goal patrolHome(Mob mob, Supplier<BlockPos> home, double speed, double range,
                                  Supplier<BlockPos> post) {
        return new Goal() {
            private static final int MODE_WANDER = 0, MODE_IDLE = 1, MODE_HUDDLE = 2;
            // modeTicks starts at 0, so the first tick picks a mode.
            private int mode = MODE_WANDER, modeTicks = 0, wanderWait = 0;
            // Huddle target: a nearby faction mob, refreshed every couple of seconds.
            private Mob buddy = null; private int buddyRefresh = 0;
            // Cached squad anchor, re-read every 10 ticks.
            private BlockPos cachedAnchor = null; private int anchorRefresh = 0;
            // Patrol-leader role flag, re-read every 20 ticks.
            private int roleRefresh = 0; private boolean patrolLeader = false;
            // Cached patrol route (re-read every 20 ticks) and the checkpoint pause countdown.
            private int routeRefresh = 0;
            private long[] cachedRoute = null; private int routeWait = 0;
            { setFlags(EnumSet.of(Goal.Flag.MOVE)); }

            private BlockPos currentAnchor() {
                if (post == null) return null;
                // Pre-decrement makes the first call read the post at once. A null result is also
                // cached for 10 ticks.
                if (--anchorRefresh <= 0) { cachedAnchor = post.get(); anchorRefresh = 10; }
                return cachedAnchor;
            }

            private boolean isPatrolLeader() {
                if (--roleRefresh <= 0) {
                    CompoundTag pd = mob.getPersistentData();
                    patrolLeader = pd.contains(TAG_SQUAD_ROLE)
                            && pd.getInt(TAG_SQUAD_ROLE) == ROLE_PATROL;
                    roleRefresh = 20;
                }
                return patrolLeader;
            }

            private long[] currentRoute() {
                if (--routeRefresh <= 0) {
                    CompoundTag pd = mob.getPersistentData();
                    // Route changes in persistent data are seen within 20 ticks.
                    cachedRoute = pd.contains(TAG_PATROL_ROUTE) ? pd.getLongArray(TAG_PATROL_ROUTE) : null;
                    routeRefresh = 20;
                }
                return cachedRoute;
            }

            /** Patrol leader walks its stored point route. The index lives in the mob's
             *  persistent data so it survives reloads. At every checkpoint the mob pauses,
             *  then moves on to the next index. */
            private void tickPatrolRoute() {
                long[] route = currentRoute();
                if (route == null || route.length == 0) return;
                CompoundTag pd = mob.getPersistentData();
                // floorMod keeps the stored index in range when the route has shrunk or the value
                // is negative. For example, index 5 on a 3-point route gives 2, and -1 gives 2. A
                // missing tag reads as 0.
                int idx = Math.floorMod(pd.getInt(TAG_PATROL_IDX), route.length);
                BlockPos target = BlockPos.of(route[idx]);
                double d = mob.distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
                // 4.0 is squared, so a checkpoint counts as reached within 2 blocks of its block
                // centre at floor height.
                if (d > 4.0) { // not there yet; nav to the checkpoint
                    if (mob.getNavigation().isDone())
                        mob.getNavigation().moveTo(target.getX() + 0.5, target.getY(),
                                target.getZ() + 0.5, speed);
                    return;
                }
                mob.getNavigation().stop();
                // At the checkpoint: start the pause, then advance the index when it runs out.
                if (routeWait <= 0) { routeWait = 60 + mob.getRandom().nextInt(60); return; }
                if (--routeWait == 0)
                    pd.putInt(TAG_PATROL_IDX, (idx + 1) % route.length);
            }

            @Override public boolean canUse() {
                // Recruits never patrol. A station makes the goal usable even without a home.
                if (recruitEntry(mob) != null) return false;
                // A stationed mob patrols its post even without a home.
                if (stationEntry(mob) != null) return true;
                return home.get() != null;
            }

            @Override public void tick() {
                // No anchor is passed, so engagement here is not leashed to the home or post.
                LivingEntity enemy = engageTarget(mob);
                if (enemy != null) {
                    if (mob.getNavigation().isDone()) mob.getNavigation().moveTo(enemy, speed);
                    return;
                }
                // Leash anchor: the station post for a stationed mob, the home otherwise.
                StationData.Entry station = stationEntry(mob);
                BlockPos h = station != null ? station.pos : home.get();
                if (h == null) return;
                // Only unstationed patrol leaders walk a route. The route replaces the leash and
                // mode logic entirely.
                if (station == null && isPatrolLeader()) { tickPatrolRoute(); return; }
                BlockPos p = station != null ? station.pos : currentAnchor();
                BlockPos anchor = (p != null ? p : h);
                // Any station or squad anchor tightens the leash to 6 blocks; only the plain home
                // uses the caller's range.
                double effRange = station != null ? SQUAD_TIGHT_RADIUS
                        : (p != null ? SQUAD_TIGHT_RADIUS : range);
                double d = mob.distanceToSqr(anchor.getX() + 0.5, anchor.getY(), anchor.getZ() + 0.5);
                if (d > effRange * effRange) {
                    // Outside the leash: walk back to a random spot near the anchor.
                    BlockPos back = anchor.offset(
                            mob.getRandom().nextInt(9) - 4, 0,
                            mob.getRandom().nextInt(9) - 4);
                    mob.getNavigation().moveTo(back.getX() + 0.5, back.getY(), back.getZ() + 0.5, speed);
                    return;
                }
                // Pick a behaviour mode every 80..239 ticks: 40% wander, 40% idle, 20% huddle.
                if (--modeTicks <= 0) {
                    // r is 0..9: 0-3 wander, 4-7 idle, 8-9 huddle. Each mode lasts 80..239 ticks.
                    int r = mob.getRandom().nextInt(10);
                    mode = r < 4 ? MODE_WANDER : r < 8 ? MODE_IDLE : MODE_HUDDLE;
                    modeTicks = 80 + mob.getRandom().nextInt(160);
                    // Clearing these makes a new wander start moving at once and forces a fresh
                    // buddy search.
                    wanderWait = 0;
                    buddy = null;
                }
                switch (mode) {
                    case MODE_IDLE -> {
                        // Mostly stand; rarely take a small step around the anchor.
                        if (mob.getRandom().nextInt(200) == 0) {
                            BlockPos spot = anchor.offset(
                                    mob.getRandom().nextInt(5) - 2, 0, mob.getRandom().nextInt(5) - 2);
                            mob.getNavigation().moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, speed * 0.4);
                        }
                    }
                    case MODE_HUDDLE -> {
                        // Move close to the nearest faction mob within the leash radius.
                        if (--buddyRefresh <= 0 || buddy == null || !buddy.isAlive() || buddy.isRemoved()
                                || buddy.distanceToSqr(mob) > effRange * effRange) {
                            buddy = findNearestFactionMob(mob, effRange);
                            buddyRefresh = 40;
                        }
                        // Stops within 2 blocks (4.0 squared) of the buddy.
                        if (buddy != null && mob.distanceToSqr(buddy) > 4.0) {
                            mob.getNavigation().moveTo(buddy, speed * 0.8);
                        } else {
                            mob.getNavigation().stop();
                        }
                    }
                    default -> { // MODE_WANDER
                        // Short-circuit: wanderWait counts down only while navigation is idle.
                        if (mob.getNavigation().isDone() && --wanderWait <= 0) {
                            double ang = mob.getRandom().nextDouble() * Math.PI * 2.0;
                            // Squad anchors use a compact ring close to the anchor; the home
                            // wander uses a wider ring.
                            double dist = p != null ? 1.0 + mob.getRandom().nextDouble() * effRange * 0.75
                                                    : 4.0 + mob.getRandom().nextDouble() * effRange * 0.8;
                            BlockPos target = anchor.offset(
                                    (int) (Math.cos(ang) * dist), 0,
                                    (int) (Math.sin(ang) * dist));
                            mob.getNavigation().moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, speed);
                            wanderWait = 20 + mob.getRandom().nextInt(80);
                        }
                    }
                }
            }

            /** Nearest live {@link ProfessorFactionMob} within {@code range} of {@code self}. */
            private Mob findNearestFactionMob(Mob self, double range) {
                if (!(self.level() instanceof ServerLevel sl)) return null;
                double best = Double.MAX_VALUE;
                Mob found = null;
                // Iterates every entity in the level on each refresh.
                for (Entity e : sl.getAllEntities()) {
                    if (e == self || !(e instanceof Mob m)) continue;
                    if (!(e instanceof ProfessorFactionMob) || m.isRemoved() || !m.isAlive()) continue;
                    double dd = self.distanceToSqr(m);
                    if (dd < best && dd < range * range) { best = dd; found = m; }
                }
                return found;
            }
        };
    }

    // ---- Goal 3: clear hostiles in our zone ----

    /** Targets the nearest hostile {@link Mob} ({@link #isHostileTarget}) that is near enough
     *  ({@link #isCombatTargetNear}) and, for recruits, inside the owner's engage zone. */
    public static Goal clearHostiles(Mob mob) {
        // mustSee is true, so targets need line of sight. The predicate checks hostility first,
        // then distance, then the owner leash.
        return new NearestAttackableTargetGoal<>(mob, Mob.class, /*mustSee*/ true,
                t -> isHostileTarget(mob, t) && isCombatTargetNear(mob, t)
                        && withinFollowLeash(mob, t));
    }

    /** Variant with a custom vertical search range. */
    public static Goal clearHostiles(Mob mob, double verticalRange) {
        return new NearestAttackableTargetGoal<Mob>(mob, Mob.class, true,
                t -> isHostileTarget(mob, t) && isCombatTargetNear(mob, t)
                        && withinFollowLeash(mob, t)) {
            @Override
            protected AABB getTargetSearchArea(double targetDistance) {
                // Only the vertical extent changes; the horizontal extent stays the goal's target
                // distance.
                return this.mob.getBoundingBox().inflate(targetDistance, verticalRange, targetDistance);
            }
        };
    }

    /** Squared distance within which a target counts as near the mob itself (48 blocks). */
    private static final double COMBAT_LEASH_DIST_SQ = 48.0 * 48.0;

    private static boolean withinFollowLeash(Mob mob, LivingEntity target) {
        RecruitData.Entry rec = recruitEntry(mob);
        // An owner who is offline lifts the leash rather than blocking targets.
        if (rec == null) return true; // not recruited: no owner leash
        Player owner = onlinePlayer(mob, rec.ownerId);
        return owner == null || inEngageZone(mob, owner, target);
    }

    /** For recruited mobs with an owner present: drops a target outside the owner's engage
     *  zone and teleports the mob back near the owner when it is more than 10 blocks away.
     *  Skipped while the mob is being carried by the professor. */
    public static void enforceFollowLeash(Mob mob) {
        // The carried check comes first, so a carried mob keeps its target and is never
        // teleported.
        if (SmilingProfessorEntity.isBeingCarried(mob)) return;
        RecruitData.Entry rec = recruitEntry(mob);
        if (rec == null) return;
        Player owner = onlinePlayer(mob, rec.ownerId);
        if (owner == null) return;
        LivingEntity t = mob.getTarget();
        if (t != null && !inEngageZone(mob, owner, t)) {
            mob.setTarget(null);
            LOGGER.info("[FollowTp] {} dropped out-of-leash target {} ({} m away from owner)",
                    mob.getType().builtInRegistryHolder().key().location(), mob.blockPosition(), (int) mob.distanceTo(owner));
        }
        double d2 = mob.distanceToSqr(owner);
        // Uses a fixed 10 blocks and ignores the vehicle distance that the follow goal uses. Each
        // teleport is logged.
        if (d2 > RECRUIT_TELEPORT_DIST * RECRUIT_TELEPORT_DIST) {
            LOGGER.info("[FollowTp] {} teleport-back to owner ({} m away)",
                    mob.getType().builtInRegistryHolder().key().location(), (int) Math.sqrt(d2));
            teleportNear(mob, owner);
        }
    }

    /** True when the target is within 48 blocks of the mob, or within
     *  {@link #BASE_DETECT_RANGE} of its home village, or inside professor territory. */
    public static boolean isCombatTargetNear(LivingEntity self, LivingEntity target) {
        // The cheap distance to the mob is checked first. Only ProfessorFactionMob supplies a home
        // village; any other self stops here.
        if (self.distanceToSqr(target) <= COMBAT_LEASH_DIST_SQ) return true;
        BlockPos h = self instanceof ProfessorFactionMob fm ? fm.getHomeVillage() : null;
        if (h == null) return false;
        BlockPos tp = target.blockPosition();
        // Block-to-block squared distance, with 128 blocks giving 16384.
        if (tp.distSqr(h) <= BASE_DETECT_RANGE * BASE_DETECT_RANGE) return true;
        return self.level() instanceof ServerLevel sl
                && ProfessorTerritory.contains(sl,
                        tp.getX() + 0.5, tp.getZ() + 0.5, BASE_DETECT_RANGE);
    }

    /** Orcs, monsters and mobs attacking a player; never players, faction mobs, the professor
     *  or allies. */
    public static boolean isHostileTarget(LivingEntity self, LivingEntity target) {
        // The exclusions run before the OrcMob and Enemy tests, so a faction mob, the professor or
        // an ally is never a target even if it implements Enemy.
        if (target == self || !target.isAlive()) return false;
        if (target instanceof Player) return false;
        if (target instanceof ProfessorFactionMob)   return false;
        if (target instanceof SmilingProfessorEntity) return false;
        if (target instanceof PlayerAlly)           return false;
        return target instanceof OrcMob
            || target instanceof Enemy
            || isThreatToPlayer(target);
    }

    /** Mob that has a player as its attack target and isn't player-friendly, a villager,
     *  a golem or an animal. */
    public static boolean isThreatToPlayer(LivingEntity target) {
        if (!(target instanceof Mob m)) return false;
        // A mob counts as a threat only while its current target is a player.
        return m.getTarget() instanceof Player
                && !PlayerSide.isFriendly(m)
                && !(m instanceof AbstractVillager)
                && !(m instanceof IronGolem)
                && !(m instanceof SnowGolem)
                && !(m instanceof Animal);
    }

    /** Base detection range around the home village. */
    public static final double BASE_DETECT_RANGE = 128.0;

    /** Self-guard range. */
    public static final double SELF_GUARD_RANGE = 48.0;

    /** Leash radius around a squad anchor or station post. */
    public static final double SQUAD_TIGHT_RADIUS = 6.0;

}
