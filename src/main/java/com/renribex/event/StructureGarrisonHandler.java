package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Keeps structure spawners near players stocked with tagged guards. It scans once per beat after
 * the grace period, registers each spawner found inside a structure as a site, then refills sites
 * that are below target.
 */
@EventBusSubscriber(modid = "renribex")
public class StructureGarrisonHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** How often (server ticks) we scan nearby chunks for occupied spawners. */
    private static final long SCAN_INTERVAL = 20L * 60L; // 60 s

    /** Structures are only garrisoned after ~7 in-game days of overworld time. */
    private static final long GRACE_GRANT_DAYS = 7L;
    /**
     * 7 * 24000 = 168000 ticks. This is always compared against overworld game time, whatever
     * dimension the players are in.
     */
    private static final long GRACE_END_TICKS = GRACE_GRANT_DAYS * 24000L;

    /** Radius (chunks, per axis) around each player scanned on the scan beat. */
    private static final int CHUNK_RADIUS = 2;

    /**
     * Radius (blocks) from a garrison spawner used to count guards already near
     * it. Spawn candidates are placed within this box.
     */
    private static final double SITE_RANGE = 32.0D;

    /** Baseline guards per spawner. Scaled down by {@link #targetFor} when sites
     *  crowd one another. */
    private static final int GARRISON_TARGET = 25;
    /** Two spawners this close to each other count as a crowded pair and split
     *  the garrison target between them. */
    private static final double CROWD_RADIUS = 64.0D;
    /** Floor so heavily-shared sites never fall to zero. */
    private static final int MIN_GARRISON_TARGET = 6;

    /** Minimum ticks between refills of one site (90 s). */
    private static final long REFILL_COOLDOWN = 20L * 90L;

    /** No refill while a player is within this many blocks. */
    private static final double REFILL_PLAYER_GUARD = 48.0D;

    /**
     * A guard gets 12 random positions to try. If all fail, it is skipped until the site's next
     * refill.
     */
    private static final int SPAWN_TRIES = 12;
    /**
     * Candidates fall within ±12 blocks horizontally and ±6 vertically of the spawner centre. Both
     * limits sit inside SITE_RANGE, so placed guards are counted by countGarrison.
     */
    private static final int SPAWN_H_RANGE = 12;
    private static final int SPAWN_V_RANGE = 6;

    private static final String TAG = "orc_garrison";

    /**
     * Filled on the first call to inAnyStructure and rebuilt when the structure registry changes.
     */
    private static List<Structure> ALL_STRUCTURES = null;
    private static Registry<Structure> ALL_STRUCTURES_REG = null;

    // ── Site registry (in-memory, not saved) ─────────────────────────────────
    private static final class Site {
        final ResourceKey<Level> dim;
        final BlockPos spawner;
        long lastRefill = 0L;
        Site(ResourceKey<Level> dim, BlockPos spawner) {
            this.dim = dim;
            this.spawner = spawner;
        }
    }

    /**
     * Sites are lost on restart and rediscovered on later scans. The tagged guards persist, so
     * countGarrison still sees them.
     */
    private static final List<Site> SITES = new ArrayList<>();

    // ── Tick ──────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Runs once every 1200 server ticks.
        if (server.getTickCount() % SCAN_INTERVAL != 0) return;

        // Grace period gate: only populate structures after ~7 days game-time
        if (server.overworld().getGameTime() < GRACE_END_TICKS) return;

        // Discovery: for each player, scan loaded chunks near them for
        // occupied spawners inside structures. Each one becomes a managed site.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Players close together scan the same chunks. findSite keeps a spawner from being
            // registered twice.
            scanArea(player.serverLevel(), player);
        }

        // Maintenance: refill sites that have fallen below target, but only if
        // no player is nearby.
        maintainSites(server);
    }

    // ── Discovery ──────────────────────────────────────────────────────────────

    private static void scanArea(ServerLevel level, ServerPlayer player) {
        int cx = player.chunkPosition().x;
        int cz = player.chunkPosition().z;

        // Covers 5 x 5 chunks centred on the player's chunk.
        for (int dx = -CHUNK_RADIUS; dx <= CHUNK_RADIUS; dx++) {
            for (int dz = -CHUNK_RADIUS; dz <= CHUNK_RADIUS; dz++) {
                // Only scan chunks that are already loaded — don't force loads.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx + dx, cz + dz);
                if (chunk == null) continue;

                for (Map.Entry<BlockPos, BlockEntity> en : chunk.getBlockEntities().entrySet()) {
                    if (!(en.getValue() instanceof SpawnerBlockEntity)) continue;
                    BlockPos pos = en.getKey();
                    // Cheap duplicate check first, because the structure test does one lookup per
                    // registered structure.
                    if (findSite(level.dimension(), pos) != null) continue; // already managed
                    if (!inAnyStructure(level, pos)) continue; // not a structure spawner

                    // New occupied spawner found: register it and top it up.
                    Site site = new Site(level.dimension(), pos);
                    SITES.add(site);
                    // The discovery refill ignores the cooldown and the player guard, and
                    // lastRefill stays 0. This site's target counts existing neighbours, but their
                    // own targets only change at their next refill.
                    refill(level, site, targetFor(site));
                    LOGGER.info("[Garrison] occupied spawner at {} ({},{},{}) dim={}",
                            pos, pos.getX(), pos.getY(), pos.getZ(), level.dimension().location());
                }
            }
        }
    }

    /** A spawner counts only if it sits inside a valid structure start of any registered structure. */
    private static boolean inAnyStructure(ServerLevel level, BlockPos pos) {
        Registry<Structure> reg = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        if (ALL_STRUCTURES == null || reg != ALL_STRUCTURES_REG) {
            List<Structure> list = new ArrayList<>();
            for (ResourceLocation rl : reg.keySet()) {
                Structure s = reg.get(rl);
                if (s != null) list.add(s);
            }
            ALL_STRUCTURES = list;
            ALL_STRUCTURES_REG = reg;
            LOGGER.info("[Garrison] structure registry loaded: {} structures", list.size());
        }
        StructureManager mgr = level.structureManager();
        for (Structure s : ALL_STRUCTURES) {
            StructureStart start = mgr.getStructureAt(pos, s);
            if (start != null && start.isValid()) return true;
        }
        return false;
    }

    // ── Maintenance ────────────────────────────────────────────────────────────

    private static void maintainSites(MinecraftServer server) {
        if (SITES.isEmpty()) return;
        // Read once, from the first site that gets this far, and reused for every site in the
        // pass.
        long now = -1L;
        // Iterates a copy so sites can be removed from SITES inside the loop.
        for (Site site : new ArrayList<>(SITES)) {
            ServerLevel level = server.getLevel(site.dim);
            if (level == null) { SITES.remove(site); continue; }
            // Unloaded sites are kept and left untouched until their chunk is loaded again.
            if (!level.isLoaded(site.spawner)) continue; // chunk unloaded, retry later
            if (!(level.getBlockEntity(site.spawner) instanceof SpawnerBlockEntity)) {
                SITES.remove(site); continue; // spawner is gone
            }
            if (now < 0L) now = level.getGameTime();
            // A lastRefill of 0 always passes, because game time is at least 168000 once the grace
            // gate is past.
            if (now - site.lastRefill < REFILL_COOLDOWN) continue;
            if (hasPlayerNearby(level, site.spawner, REFILL_PLAYER_GUARD)) continue;
            refill(level, site, targetFor(site));
            site.lastRefill = now;
        }
    }

    private static void refill(ServerLevel level, Site site, int target) {
        int cur = countGarrison(level, site.spawner);
        // For example, a target of 25 with 18 guards alive gives 7 spawn attempts. Attempts that
        // fail are not made up later.
        int need = target - cur;
        if (need <= 0) return;
        for (int i = 0; i < need; i++) {
            spawnOne(level, site.spawner);
        }
    }

    /**
     * Guards this site should hold. Sites close to other managed sites split the
     * {@link #GARRISON_TARGET}: an isolated spawner gets the full amount, otherwise
     * it is divided by one plus the number of neighbours, floored at
     * {@link #MIN_GARRISON_TARGET}.
     */
    private static int targetFor(Site site) {
        int neighbours = 0;
        double crowdSqr = CROWD_RADIUS * CROWD_RADIUS;
        for (Site other : SITES) {
            if (other == site) continue;
            if (!other.dim.equals(site.dim)) continue;
            // 64 squared = 4096. Sites in other dimensions never count as neighbours.
            if (other.spawner.distSqr(site.spawner) <= crowdSqr) neighbours++;
        }
        if (neighbours <= 0) return GARRISON_TARGET; // left alone: full target
        // Integer division. One neighbour gives 12, two give 8, three give 6, and four give 5,
        // which is raised to 6.
        return Math.max(MIN_GARRISON_TARGET, GARRISON_TARGET / (1 + neighbours));
    }

    /**
     * Counts every tagged mob in the 65-block box, including guards from other sites whose boxes
     * overlap this one.
     */
    private static int countGarrison(ServerLevel level, BlockPos spawner) {
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class,
                new AABB(spawner).inflate(SITE_RANGE),
                m -> m.isAlive() && m.getPersistentData().contains(TAG));
        return mobs.size();
    }

    private static boolean hasPlayerNearby(ServerLevel level, BlockPos pos, double range) {
        return !level.getEntitiesOfClass(Player.class, new AABB(pos).inflate(range)).isEmpty();
    }

    // ── Spawning ──────────────────────────────────────────────────────────────

    @SuppressWarnings("null")
    private static void spawnOne(ServerLevel level, BlockPos spawner) {
        EntityType<?> type = randomGarrisonType(level);
        if (type == null) return;

        EntityDimensions dims = type.getDimensions();
        double cx = spawner.getX() + 0.5;
        double cy = spawner.getY() + 0.5;
        double cz = spawner.getZ() + 0.5;

        for (int attempt = 0; attempt < SPAWN_TRIES; attempt++) {
            double x = cx + (level.getRandom().nextDouble() - 0.5) * 2.0 * SPAWN_H_RANGE;
            double z = cz + (level.getRandom().nextDouble() - 0.5) * 2.0 * SPAWN_H_RANGE;
            // Floored to a whole block so the feet sit on the block boundary that isSpawnable
            // checks.
            double y = Math.floor(cy + (level.getRandom().nextDouble() - 0.5) * 2.0 * SPAWN_V_RANGE);

            if (!isSpawnable(level, dims, x, y, z)) continue;

            Entity e = type.create(level);
            // Also returns when create yields null.
            if (!(e instanceof Mob mob)) return; // garrison entries are all Mobs

            mob.moveTo(x, y, z, level.getRandom().nextFloat() * 360.0f, 0.0f);
            // Persistence plus the tag keep the guard from despawning and let later counts find
            // it.
            mob.setPersistenceRequired();
            // Tag as garrison so it's counted and despawn-protected.
            mob.getPersistentData().putBoolean(TAG, true);
            level.addFreshEntity(mob);
            // Visible spawn feedback: slime-ball puff at the landing point.
            level.sendParticles(
                    new net.minecraft.core.particles.ItemParticleOption(ParticleTypes.ITEM, Items.SLIME_BALL.getDefaultInstance()),
                    x, y + 1.0, z, 6, 0.4, 0.3, 0.4, 0.02);
            return;
        }
    }

    // ── Type roster ──────────────────────────────────────────────────────────

    private static EntityType<?> randomGarrisonType(ServerLevel level) {
        // Shooter, cannoneer and thrower each appear twice, giving them a 2/17 chance per pick.
        // Every other type has 1/17.
        EntityType<?>[] types = {
            // Ranged garrison
            ModEntities.PRIMITIVE_ORC_SHOOTER.get(),    ModEntities.PRIMITIVE_ORC_SHOOTER.get(),
            ModEntities.PRIMITIVE_ORC_CANNONEER.get(),  ModEntities.PRIMITIVE_ORC_CANNONEER.get(),
            ModEntities.GOBLIN_THROWER.get(),           ModEntities.GOBLIN_THROWER.get(),
            ModEntities.PSIONIC_ORC.get(),
            // Melee garrison
            ModEntities.PRIMITIVE_ORC_SHAMAN.get(),
            ModEntities.TACTICAL_ORC.get(),
            ModEntities.PRIMITIVE_ORC.get(),
            ModEntities.PRIMITIVE_ORC_SCIMITAR.get(),
            ModEntities.PRIMITIVE_ORC_SCIMITAR_MADDOG.get(),
            // Goblin and troll
            ModEntities.GOBLIN.get(),
            ModEntities.TROLL.get(),
            // Sea invaders
            ModEntities.SEA_INVADER.get(),
            ModEntities.ORC_FIRST_MATE.get(),
            ModEntities.ORC_SAILOR.get(),
        };
        return types[level.getRandom().nextInt(types.length)];
    }

    /**
     * Room check anchored at landing FOOT, matching real spawn requirements:
     * solid floor one below the feet plane, and empty space from the feet up
     * through the body height.
     */
    private static boolean isSpawnable(ServerLevel level, EntityDimensions dims, double x, double y, double z) {
        // Every column the width touches is checked. For example, width 0.6 at x = 10.3 spans
        // floor(10.0) to floor(10.6), which is one column.
        int x0 = Mth.floor(x - dims.width() / 2.0f);
        int x1 = Mth.floor(x + dims.width() / 2.0f);
        int z0 = Mth.floor(z - dims.width() / 2.0f);
        int z1 = Mth.floor(z + dims.width() / 2.0f);
        int yf = Mth.floor(y);
        // At least one block of headroom. A height of 1.95 needs 2 clear blocks.
        int yt = yf + Math.max(1, Mth.ceil(dims.height()));
        for (int px = x0; px <= x1; px++) {
            for (int pz = z0; pz <= z1; pz++) {
                BlockPos floorPos = new BlockPos(px, yf - 1, pz);
                BlockState floor = level.getBlockState(floorPos);
                if (floor.isAir() || !floor.isSolid()) return false;
                for (int py = yf; py < yt; py++) {
                    // Any non-air block in the body space rejects the spot, even one with no
                    // collision.
                    if (!level.getBlockState(new BlockPos(px, py, pz)).isAir()) return false;
                }
            }
        }
        return true;
    }

    // ── Registry lookup ───────────────────────────────────────────────────────

    private static Site findSite(ResourceKey<Level> dim, BlockPos pos) {
        for (Site s : SITES) {
            if (s.dim.equals(dim) && s.spawner.equals(pos)) return s;
        }
        return null;
    }
}
