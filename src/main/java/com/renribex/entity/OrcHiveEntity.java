package com.renribex.entity;

import com.mojang.logging.LogUtils;
import com.renribex.ModEntities;
import com.renribex.world.OrcTruceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;

/**
 * Stationary hive that tracks who kills nearby orcs. Once a killer's delay has passed, it spawns a
 * wave sized by their threat near their last kill site, then the whole hive goes quiet for days.
 */
public class OrcHiveEntity extends PathfinderMob implements OrcMob {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final double BASE_MAX_HEALTH = 20.0;
    private static final int THREAT_MAX = 20;
    /**
     * Each kill adds 5 threat, capped at 20. The wave size equals the threat, so a wave holds 5 to
     * 20 orcs and four kills reach the cap.
     */
    private static final int THREAT_PER_KILL = 5;

    /**
     * Counts every live OrcMob in the box around the kill site, not only orcs this hive deployed.
     */
    private static final int MAX_ORCS_AROUND = 20;
    // Base retry interval in ticks; also bounds the hive's random phase offset.
    private static final int BASE_INTERVAL = 80;

    // After a deployment, the hive goes quiet for 3–5 days. A deploy attempt is
    // skipped at this chance, which still starts the quiet period.
    private static final long DAY_TICKS = 24000L;
    private static final int DEPLOY_COOLDOWN_MIN_DAYS = 3;
    private static final int DEPLOY_COOLDOWN_SPREAD_DAYS = 3;
    private static final double DEPLOY_SKIP_CHANCE = 0.4;
    // Delay after a killer's latest kill before the hive may deploy against them.
    private static final long DEPLOY_DELAY_TICKS = 1200L;
    // Extra delay for the triggering killer past the end of the hive's quiet period.
    private static final long DEPLOY_GAP_TICKS = 80L;

    // Deployments must stay clear of players and of settlements. Every distance
    // is measured in xz.
    private static final double DEPLOY_PLAYER_CLEARANCE = 72.0;
    /**
     * Measured from each player's respawn point, and only for respawn points in this dimension.
     */
    private static final double DEPLOY_SETTLEMENT_CLEARANCE = 48.0;
    // Spots inside a player's view cone are avoided when possible.
    private static final double DEPLOY_VIEW_RANGE = 120.0;
    /**
     * The full cone is 130 degrees. Pitch is ignored.
     */
    private static final double DEPLOY_VIEW_HALF_ANGLE = 65.0;
    // Radius bands (xz) around the kill site, tried innermost first.
    private static final double[][] DEPLOY_RINGS = {
            {2.0, 6.0}, {8.0, 14.0}, {15.0, 24.0}, {25.0, 36.0},
            {37.0, 48.0}, {49.0, 64.0}, {72.0, 88.0}, {89.0, 110.0}
    };
    // Allowed altitude range for a deploy spot.
    private static final double DEPLOY_MIN_Y = 30.0;
    private static final double DEPLOY_MAX_Y = 100.0;
    // A spot may sit at most this many blocks below the surface heightmap.
    private static final int DEPLOY_SURFACE_TOLERANCE = 3;
    /**
     * Checks a 7x7 footprint at three heights, which is 147 blocks.
     */
    private static final int DEPLOY_FLUID_CLEARANCE = 3;
    /**
     * Starts at 2 because isSpawnable already checks the two body blocks.
     */
    private static final int DEPLOY_ROOF_SCAN = 6;

    private static boolean isTerrainAllowed(ServerLevel level, double x, double y, double z) {
        if (Double.isNaN(y) || y < DEPLOY_MIN_Y || y > DEPLOY_MAX_Y) return false;
        int bx = Mth.floor(x), bz = Mth.floor(z), by = Mth.floor(y);
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        // Rejects caves and overhangs that lie more than 3 blocks under the heightmap top.
        if (y < surface - DEPLOY_SURFACE_TOLERANCE) return false;
        // No fluid within the clearance around the spot, from just below the feet to head level.
        for (int dx = -DEPLOY_FLUID_CLEARANCE; dx <= DEPLOY_FLUID_CLEARANCE; dx++) {
            for (int dz = -DEPLOY_FLUID_CLEARANCE; dz <= DEPLOY_FLUID_CLEARANCE; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    BlockPos p = new BlockPos(bx + dx, by + dy, bz + dz);
                    // Blocks in unloaded chunks are not treated as fluid.
                    if (level.hasChunkAt(p) && !level.getFluidState(p).isEmpty()) return false;
                }
            }
        }
        return true;
    }

    // Checks the blocks from 2 up to DEPLOY_ROOF_SCAN above the spot: anything with a
    // collision shape other than leaves closes the column.
    private static boolean isOpenToSky(ServerLevel level, double x, double y, double z) {
        int bx = Mth.floor(x), by = Mth.floor(y), bz = Mth.floor(z);
        for (int dy = 2; dy <= DEPLOY_ROOF_SCAN; dy++) {
            BlockPos p = new BlockPos(bx, by + dy, bz);
            if (p.getY() >= level.getMaxBuildHeight()) return true; // up here counts as open
            // An unloaded column cannot be proven open.
            if (!level.hasChunkAt(p)) return false;
            BlockState st = level.getBlockState(p);
            if (st.is(BlockTags.LEAVES)) continue;
            if (!st.getCollisionShape(level, p).isEmpty()) return false;
        }
        return true;
    }

    /**
     * Per-killer state. Only deployDelay is saved; the other fields reset on reload.
     */
    public static final class ThreatInfo {
        public int threat = 0;
        public long lastSeen = 0L;
        /**
         * Counts down one per hive tick, and only after deployDelay has passed.
         */
        public int cooldown = 0;
        public long deployDelay = 0L; // must elapse before this killer can trigger a deployment
        public double lastKillX, lastKillY, lastKillZ;
        /**
         * UUIDs of orcs spawned for this killer. Used for the global cap and for releasing them.
         */
        public final List<UUID> deployed = new ArrayList<>();
        public final UUID id;
        ThreatInfo(UUID id) { this.id = id; }
    }

    private final Map<UUID, ThreatInfo> threats = new HashMap<>();
    // Cap on live orcs this hive has deployed across all of its threats.
    private static final int MAX_TOTAL_DEPLOYED = 60;

    // The hive as a whole goes quiet after a deployment: no deploy happens until
    // this game time passes. Persisted on the hive.
    private long hiveCooldownUntil = 0L;

    private static final String TAG_COOLDOWN_UNTIL = "OrcHiveCooldownUntil";
    private static final String TAG_DEPLOY_DELAY = "OrcHiveDeployDelay";
    /**
     * Rolled per instance and not saved, so it changes after a reload. It staggers hives that were
     * created together.
     */
    private final int phaseOffset;

    public OrcHiveEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Keeps the hive, and with it the threat state, from despawning.
        setPersistenceRequired();
        phaseOffset = this.random.nextInt(BASE_INTERVAL);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 0.0);
    }

    /**
     * With zero speed and no goals, these overrides keep the hive fixed in place.
     */
    @Override public void knockback(double s, double x, double z) {}
    @Override public void push(double x, double y, double z) {}
    @Override protected void registerGoals() {}
    @Override public boolean isPushable() { return false; }

    public void recordKill(Entity killer, double kx, double ky, double kz) {
        // A null killer or the hive itself is ignored.
        if (killer == null || killer == this) return;
        ThreatInfo info = threats.computeIfAbsent(killer.getUUID(), ThreatInfo::new);
        info.threat = Math.min(THREAT_MAX, info.threat + THREAT_PER_KILL);
        info.lastSeen = this.level().getGameTime();
        info.lastKillX = kx;
        info.lastKillY = ky;
        info.lastKillZ = kz;
        // Hive wakes DEPLOY_DELAY after the *latest* kill of this spree. Takes the later of any
        // existing per-killer delay and the new computed one — during a continuous spree this
        // keeps resetting so the deployment never fires mid-spree.
        long newDelay = info.lastSeen + DEPLOY_DELAY_TICKS;
        if (newDelay > info.deployDelay) info.deployDelay = newDelay;
    }

    /**
     * Also true for entries restored from save that have not killed since.
     */
    public boolean isThreat(Entity e) { return threats.containsKey(e.getUUID()); }

    // Rolls how long the hive stays quiet after a deployment wave, in in-game ticks.
    private long rollDeployCooldown() {
        // nextInt(3) yields 0 to 2, so this gives 3 to 5 days, or 72000 to 120000 ticks.
        int days = DEPLOY_COOLDOWN_MIN_DAYS + random.nextInt(DEPLOY_COOLDOWN_SPREAD_DAYS);
        return (long) days * DAY_TICKS;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) return;
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        long gameTime = serverLevel.getGameTime();

        // Forget killers that are gone or haven't killed in over a day; their
        // deployed orcs become despawnable.
        var it = threats.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, ThreatInfo> en = it.next();
            ThreatInfo info = en.getValue();
            // Drops loaded dead orcs first; unloaded ones stay tracked so they can still be
            // released once loaded again.
            info.deployed.removeIf(u -> { var e = serverLevel.getEntity(u); return e != null && !e.isAlive(); });
            Entity killer = serverLevel.getEntity(info.id);
            // A killer that is not loaded in this level, such as one in another dimension, counts
            // as gone.
            boolean killerGone = killer == null || !killer.isAlive();
            boolean forgotten = gameTime - info.lastSeen > DAY_TICKS;
            if (!killerGone && !forgotten) continue;
            for (UUID u : info.deployed) {
                Entity e = serverLevel.getEntity(u);
                if (e != null && e.isAlive() && e instanceof OrcBaseEntity ob) ob.markDespawnable();
            }
            info.deployed.clear();
            // Removing through the iterator avoids a ConcurrentModificationException.
            it.remove();
        }

        // While the truce holds, the hives stay closed for business.
        if (OrcTruceData.get(serverLevel).isTruceActive()) return;

        // The hive has deployed recently, so it goes quiet — no deployments at all.
        if (gameTime < hiveCooldownUntil) return;

        // hiveCooldownUntil is checked only before this loop. Other killers are still processed in
        // the same tick after one of them deploys.
        for (ThreatInfo info : threats.values()) {
            if (gameTime < info.deployDelay) continue;
            if (info.cooldown > 0) { info.cooldown--; continue; }
            Entity killer = serverLevel.getEntity(info.id);
            if (killer == null || !killer.isAlive()) continue;

            // Performance guard on live deployed orcs.
            if (totalDeployed(serverLevel) >= MAX_TOTAL_DEPLOYED) {
                info.cooldown = 100;
                continue;
            }

            // Cap the number of orcs clustered around the kill site.
            AABB aabb = new AABB(info.lastKillX - 16, info.lastKillY - 8, info.lastKillZ - 16,
            	                 info.lastKillX + 16, info.lastKillY + 8, info.lastKillZ + 16);
            // The box is 32x16x32. Crowding backs off for 20 ticks.
            int nearby = serverLevel.getEntitiesOfClass(Mob.class, aabb,
                            m -> m instanceof OrcMob && m.isAlive()).size();
            if (nearby >= MAX_ORCS_AROUND) { info.cooldown = BASE_INTERVAL / 4; continue; }

            // Sometimes the hive skips the deployment but still goes quiet.
            if (random.nextDouble() < DEPLOY_SKIP_CHANCE) {
                // This is now plus 72000 to 120000 ticks plus 0 to 79 ticks.
                hiveCooldownUntil = gameTime + rollDeployCooldown() + phaseOffset;
                // Puts the triggering killer 80 ticks behind the hive's wake-up. Other killers
                // keep their own delays.
                info.deployDelay = hiveCooldownUntil + DEPLOY_GAP_TICKS;
                info.cooldown = BASE_INTERVAL;
                continue;
            }

            // An entry restored from save has threat 0 until the killer kills again. It spawns
            // nothing and retries every 20 ticks.
            int batch = info.threat;
            int spawned = 0;
            for (int i = 0; i < batch; i++) {
                // Each orc runs its own spot search, and a failed spot does not stop the rest of
                // the wave.
                if (spawnOrcNear(serverLevel, killer, info)) spawned++;
            }
            if (spawned > 0) {
                // A wave was deployed — the hive goes quiet for a few days.
                hiveCooldownUntil = gameTime + rollDeployCooldown() + phaseOffset;
                info.deployDelay = hiveCooldownUntil + DEPLOY_GAP_TICKS;
                info.cooldown = BASE_INTERVAL;
                continue;
            }
            // Nothing could spawn (no viable ground) — re-arm cooldown and wait for next attempt.
            info.cooldown = BASE_INTERVAL / 4;
        }
    }

    /**
     * Counts only orcs that are currently loaded and alive.
     */
    private int totalDeployed(ServerLevel level) {
        int n = 0;
        for (ThreatInfo info : threats.values())
            for (UUID u : info.deployed) {
                var e = level.getEntity(u);
                if (e != null && e.isAlive()) n++;
            }
        return n;
    }

    private boolean spawnOrcNear(ServerLevel level, Entity killer, ThreatInfo info) {
        Mob spawned;
        // The split is 40% goblin, 25% shooter, 20% cannoneer and 15% psionic.
        double roll = level.getRandom().nextDouble();
        if (roll < 0.4) spawned = (Mob) OrcBaseEntity.randomPrimitiveGoblin(level.getRandom()).create(level);
        else if (roll < 0.65) spawned = (Mob) ModEntities.PRIMITIVE_ORC_SHOOTER.get().create(level);
        else if (roll < 0.85) spawned = (Mob) ModEntities.PRIMITIVE_ORC_CANNONEER.get().create(level);
        else spawned = (Mob) ModEntities.PSIONIC_ORC.get().create(level);

        // create may return null, and that counts as a failed spawn.
        if (spawned == null) return false;

        // Anchor = the remembered kill site; spawns search outward from it, ring by ring.
        double tx = info.lastKillX, ty = info.lastKillY, tz = info.lastKillZ;
        double sx = tx, sz = tz, sy = ty;
        double[] spot = searchDeploySpot(level, tx, ty, tz, true);
        if (spot == null) spot = searchDeploySpot(level, tx, ty, tz, false); // fallback: drop the view rule
        if (spot == null) return false; // nowhere viable this try — defer, retry later
        sx = spot[0]; sy = spot[1]; sz = spot[2];

        spawned.moveTo(sx, sy, sz, level.getRandom().nextFloat() * 360.0f, 0.0f);
        // The orc persists until tick releases it through markDespawnable.
        spawned.setPersistenceRequired();
        level.addFreshEntity(spawned);
        // Tracked for the global cap and so the orc can be released when the killer is dropped.
        info.deployed.add(spawned.getUUID());
        // The orc only gets a target if the killer is a living entity.
        if (killer.isAlive() && killer instanceof LivingEntity lt) spawned.setTarget(lt);

        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, sx, sy + 1.0, sz,
                8, 0.4, 0.4, 0.4, 0.05);
        // The sound plays at the hive, not at the spawn spot.
        level.playSound(null, this.blockPosition(), SoundEvents.BEEHIVE_DRIP, SoundSource.HOSTILE, 0.8f, 1.4f);
        double nearest = nearestPlayerDistance(level, sx, sz);
        double radius = Math.sqrt((sx - tx) * (sx - tx) + (sz - tz) * (sz - tz));
        LOGGER.info("[OrcHive] deploy {} at ({}, {}, {}) anchor=({}, {}, {}) radius={} nearestPlayer={}",
                spawned.getType().toShortString(),
                String.format("%.1f", sx), String.format("%.1f", sy), String.format("%.1f", sz),
                String.format("%.1f", tx), String.format("%.1f", ty), String.format("%.1f", tz),
                String.format("%.1f", radius),
                nearest == Double.MAX_VALUE ? "none" : String.format("%.1f", nearest));
        return true;
    }

    // Air feet + air chest + solid ground beneath — open enough for mobility so the
    // spawner doesn't trap the Orc, solid enough not to drop it through the air.
    private static boolean isSpawnable(ServerLevel level, double x, double y, double z) {
        // The floor is the block under the feet. It must be solid, not merely non-air.
        net.minecraft.core.BlockPos floor = net.minecraft.core.BlockPos.containing(x, y - 1, z);
        BlockState fs = level.getBlockState(floor);
        if (fs.isAir() || !fs.isSolid()) return false;
        return level.getBlockState(net.minecraft.core.BlockPos.containing(x, y, z)).isAir()
                && level.getBlockState(net.minecraft.core.BlockPos.containing(x, y + 1, z)).isAir();
    }

    // False if the spot is too close to any player or to a player's respawn point in this dimension.
    private static boolean isClearOfPlayersAndSettlements(ServerLevel level, double x, double z) {
        // Squared distances avoid a sqrt: 72² = 5184 and 48² = 2304.
        double playerSqr = DEPLOY_PLAYER_CLEARANCE * DEPLOY_PLAYER_CLEARANCE;
        double settleSqr = DEPLOY_SETTLEMENT_CLEARANCE * DEPLOY_SETTLEMENT_CLEARANCE;
        for (net.minecraft.server.level.ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            double dx = p.getX() - x, dz = p.getZ() - z;
            if (p.level() == level && dx * dx + dz * dz < playerSqr) return false;
            net.minecraft.core.BlockPos bed = p.getRespawnPosition();
            if (bed == null || p.getRespawnDimension() != level.dimension()) continue;
            // The +0.5 measures from the block center.
            dx = bed.getX() + 0.5 - x;
            dz = bed.getZ() + 0.5 - z;
            if (dx * dx + dz * dz < settleSqr) return false;
        }
        return true;
    }

    // Tries the rings innermost-first: the first ring yielding a viable spot wins.
    // Each ring gets a few random angles.
    private static double[] searchDeploySpot(ServerLevel level, double tx, double ty, double tz,
                                             boolean avoidPlayerView) {
        // Up to 8 rings × 10 angles = 80 candidates per search. If the killer stands at the
        // anchor, every ring out to 64 is within 72 of them, so only the two outer rings can pass.
        for (double[] ring : DEPLOY_RINGS) {
            for (int attempt = 0; attempt < 10; attempt++) {
                double a = level.getRandom().nextDouble() * Math.PI * 2.0;
                // The distance is uniform in [inner, outer). Math.max keeps an inverted ring at
                // the inner radius.
                double d = ring[0] + level.getRandom().nextDouble() * Math.max(0.0, ring[1] - ring[0]);
                double px = tx + Math.cos(a) * d;
                double pz = tz + Math.sin(a) * d;
                // Hard rule: nothing spawns near a player or inside a settlement.
                if (!isClearOfPlayersAndSettlements(level, px, pz)) continue;
                // The xz-only player checks run before any block reads.
                if (avoidPlayerView && isInPlayerView(level, px, pz)) continue;
                // Ground is searched downward from the anchor height, not from the surface.
                double py = findGroundY(level, px, ty, pz);
                if (isTerrainAllowed(level, px, py, pz)
                        && isOpenToSky(level, px, py, pz)
                        && isSpawnable(level, px, py, pz)) return new double[] { px, py, pz };
            }
        }
        return null;
    }

    // True if any player could currently see (x, z): within the view range and inside
    // the player's facing cone.
    private static boolean isInPlayerView(ServerLevel level, double x, double z) {
        // cos(65°) ≈ 0.423, so spots within 65° on either side of the facing count as seen.
        double cosHalf = Math.cos(Math.toRadians(DEPLOY_VIEW_HALF_ANGLE));
        for (net.minecraft.server.level.ServerPlayer p : level.players()) {
            double dx = x - p.getX(), dz = z - p.getZ();
            double distSqr = dx * dx + dz * dz;
            if (distSqr > DEPLOY_VIEW_RANGE * DEPLOY_VIEW_RANGE) continue;
            double dist = Math.sqrt(distSqr);
            // A player standing on the spot sees it. This also avoids dividing by zero.
            if (dist < 0.001) return true;
            double yaw = Math.toRadians(p.getYRot());
            // Yaw 0 faces +z, giving (0, 1). Yaw 90 faces -x, giving (-1, 0).
            double fx = -Math.sin(yaw), fz = Math.cos(yaw); // Minecraft yaw → horizontal facing
            // This is the cosine of the angle between the facing and the direction to the spot.
            double cos = (dx * fx + dz * fz) / dist;
            if (cos >= cosHalf) return true;
        }
        return false;
    }

    /**
     * Returns Double.MAX_VALUE when the level has no players.
     */
    private static double nearestPlayerDistance(ServerLevel level, double x, double z) {
        double best = Double.MAX_VALUE;
        for (net.minecraft.server.level.ServerPlayer p : level.players()) {
            double dx = p.getX() - x, dz = p.getZ() - z;
            best = Math.min(best, Math.sqrt(dx * dx + dz * dz));
        }
        return best;
    }

    /**
     * Scans 12 blocks from refY downward and returns the top of the first non-air block. For
     * example, refY 64.3 with grass at 60 gives 61.0. If nothing is found it returns refY, and
     * isSpawnable then rejects the spot.
     */
    private static double findGroundY(ServerLevel level, double x, double refY, double z) {
        net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(x, refY, z);
        for (int i = 0; i < 12; i++) {
            net.minecraft.core.BlockPos below = pos.below(i);
            // Stops at the world floor.
            if (below.getY() < level.getMinBuildHeight()) break;
            if (!level.getBlockState(below).isAir()) return below.getY() + 1.0;
        }
        return refY;
    }

    @Override
    public void die(DamageSource source) {
        // The vanilla death runs first. Drops and effects are server-only.
        super.die(source);
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        for (ThreatInfo info : threats.values()) {
            for (UUID u : info.deployed) {
                Entity e = serverLevel.getEntity(u);
                if (e != null && e.isAlive() && e instanceof OrcBaseEntity ob) ob.markDespawnable();
            }
            info.deployed.clear();
        }

        net.minecraft.core.BlockPos pos = this.blockPosition();
        serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5,
                1, 0.0, 0.0, 0.0, 0.0);
        serverLevel.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5,
                40, 1.2, 1.2, 1.2, 0.2);
        serverLevel.playSound(null, pos, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.5f, 0.8f);
        // A 30% chance.
        if (serverLevel.getRandom().nextDouble() < 0.3) {
            ItemEntity head = new ItemEntity(serverLevel,
                    pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                    new ItemStack(Items.ZOMBIE_HEAD));
            serverLevel.addFreshEntity(head);
        }
        // Always drops 4–10 gunpowder.
        int gp = 4 + serverLevel.getRandom().nextInt(7);
        ItemEntity gunpowder = new ItemEntity(serverLevel,
            pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
            new ItemStack(Items.GUNPOWDER, gp));
        serverLevel.addFreshEntity(gunpowder);

        // Gives 15 to 30 XP.
        int xp = 15 + serverLevel.getRandom().nextInt(16);
        ExperienceOrb orb = new ExperienceOrb(serverLevel,
                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, xp);
        serverLevel.addFreshEntity(orb);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the hive cooldown and each killer's deployDelay persist. Threat, kill site,
        // cooldown and deployed lists are rebuilt from new kills.
        tag.putLong(TAG_COOLDOWN_UNTIL, this.hiveCooldownUntil);
        CompoundTag delays = new CompoundTag();
        for (var en : threats.entrySet()) delays.putLong(en.getKey().toString(), en.getValue().deployDelay);
        tag.put(TAG_DEPLOY_DELAY, delays);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // An absent tag reads as 0, which means no cooldown.
        this.hiveCooldownUntil = tag.getLong(TAG_COOLDOWN_UNTIL);
        CompoundTag delays = tag.getCompound(TAG_DEPLOY_DELAY);
        for (String key : delays.getAllKeys()) {
            try {
                // Keys are UUID strings, and malformed keys are skipped. Restored entries start
                // with zero threat and a kill site at the origin.
                UUID id = UUID.fromString(key);
                threats.computeIfAbsent(id, ThreatInfo::new).deployDelay = delays.getLong(key);
            } catch (IllegalArgumentException ignored) {}
        }
    }
}
