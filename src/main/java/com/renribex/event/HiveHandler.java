package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.ModEntities;
import com.renribex.entity.OrcHiveEntity;
import com.renribex.entity.OrcMob;
import com.renribex.world.HomeGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * 자연 둥지 생성 + 개체수 상한 관리 + 전투 유입 감지. 전부 서버 측.
 *
 * ── 1) 자연 생성 (간헐 + 플레이어 근처) ──
 *  - 주변(SENSE_RADIUS)에 둥지가 없는 오버월드 플레이어 근처에 일정 간격마다 새 클러스터(2~3개)를 흩뿌림.
 *    플레이어에게서 40~90블럭, 플레이어 집 근처 제외, 물 근처 제외.
 *
 * ── 2) 개체수 상한 — 월드 전체 MAX_HIVES(=40개) + 청크당 HIVES_PER_CHUNK(=3개) ──
 *  - 청크당 상한: 같은 청크 3개 넘으면 초과분 제거.
 *  - 월드 전체 상한: 40개 넘으면 플레이어에게서 가장 먼 것부터 제거.
 *  - LIMIT_CHECK_INTERVAL(24000t) 간격으로 검사.
 *
 * ── 3) 전투 유입 감지(LivingDeathEvent) ──
 *  - OrcMob 이 죽으면 사망 지점 주변(SENSE_RADIUS) 둥지들에 가해자와 사망 위치를
 *    OrcHiveEntity.recordKill() 로 넘김.
 *
 * ── 4) 강도 경고 ──
 *  - 월드 7일차에 경고 메시지 한 번.
 */
@EventBusSubscriber(modid = "renribex")
public class HiveHandler {

    /**
     * Day length used to turn the overworld game time into a day index; the refill and limit
     * timers count serverTicks instead.
     */
    private static final long DAY_TICKS = 24_000L;

    /** 첫 둥지는 게임 시작 후 최소 이만큼(일) 지나야 등장. */
    public static final long HIVE_GRACE_DAYS = 7L;
    /**
     * Zero-based day index, so 6 is the seventh in-game day.
     */
    private static final long STRENGTH_WARNING_DAY = 6L;

    /** 월드 전체 둥지 최대 수. */
    private static final int MAX_HIVES = 40;
    /** 한 청크(16×16) 안 둥지 최대 3개. */
    private static final int HIVES_PER_CHUNK = 3;

    /** 둥지 갱신 간격 — 60초마다 플레이어 근처에 새 클러스터 검사. */
    private static final long REFILL_INTERVAL = 1200L;
    /** 상한 검사 간격 — 24000 tick = 하루. */
    private static final long LIMIT_CHECK_INTERVAL = 24_000L;

    /** 둥지 감지 범위 — 사망 지점 주변 / 플레이어 주변. */
    private static final double SENSE_RADIUS = 512.0;

    /** 자연 클러스터는 플레이어에게서 이 거리 범위에 흩뿌림. */
    private static final double HIVE_MIN_DIST = 40.0;
    /**
     * Centres are drawn uniformly between 40 and 90 blocks from the player.
     */
    private static final double HIVE_MAX_DIST = 90.0;
    private static final double HIVE_HOME_CLEARANCE = 24.0;
    private static final int HIVES_PER_CHECK = 3;

    /**
     * The first check is 1 - (-1200) = 1201 ticks, which passes REFILL_INTERVAL.
     */
    private static long lastRefill = -REFILL_INTERVAL; // 첫 틱에 즉시 발동
    private static long lastGraceLogDay = -1L;
    private static boolean strengthWarningSent = false;
    private static long serverTicks = 0L;

    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;
        serverTicks++;
        ServerLevel overworld = server.overworld();
        // Game time 150000 gives day 6. If time is set backwards, the day goes down and the
        // warning and grace rules follow it.
        long worldDay = overworld.getGameTime() / DAY_TICKS;

        // 1) 플레이어 강도 경고 (worldDay 6 = 7일차)
        if (worldDay < STRENGTH_WARNING_DAY) {
            // This re-arms the warning if the day index drops below 6. The flag lives only in
            // memory, so a restart during day 6 broadcasts again.
            strengthWarningSent = false;
        } else if (worldDay == STRENGTH_WARNING_DAY && !strengthWarningSent) {
            strengthWarningSent = true;
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("message.renribex.hive_strength"), false);
            LOGGER.info("[OrcHive] strength warning sent on world day {}", (worldDay + 1));
        }

        // 2) 주기적 둥지 갱신 — 게임 시작 HIVE_GRACE_DAYS 후부터.
        //    REFILL_INTERVAL(60초) 마다 플레이어 근처에 새 클러스터 흩뿌림 (전체 한도 안 넘으면).
        if (worldDay < HIVE_GRACE_DAYS) {
            // lastRefill is not advanced during the grace period, so only the day change throttles
            // this log to once per day.
            if (worldDay != lastGraceLogDay && (serverTicks - lastRefill) >= REFILL_INTERVAL) {
                lastGraceLogDay = worldDay;
                LOGGER.info("[OrcHive] grace period: no hive before day {} (world day {})",
                        (HIVE_GRACE_DAYS + 1), worldDay + 1);
            }
        } else {
            if (serverTicks - lastRefill >= REFILL_INTERVAL) {
                lastRefill = serverTicks;
                int total = countHives(overworld);
                // The cap is checked once before all players are served. With 39 hives and two
                // eligible players, up to 45 can exist until the next daily trim.
                if (total < MAX_HIVES) {
                    refillForPlayers(server, overworld);
                }
            }
        }

        // 3) 개체수 상한 — 하루(24000틱)마다 청크당 한도 + 전체 한도를 넘는 둥지 정리
        if (serverTicks % LIMIT_CHECK_INTERVAL == 0) {
            // The first trim runs at tick 24000 after server start, not at tick 0.
            enforceHiveLimit(overworld, server);
        }
    }

    private static void refillForPlayers(MinecraftServer server, ServerLevel overworld) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Hives are only counted and placed in the overworld.
            if (player.level().dimension() != Level.OVERWORLD) continue;
            List<OrcHiveEntity> hives = overworld.getEntitiesOfClass(
                    OrcHiveEntity.class, player.getBoundingBox().inflate(SENSE_RADIUS));
            // The area is an inflated box, not a sphere. Any hive within 512 blocks on each axis
            // suppresses a new cluster.
            if (!hives.isEmpty()) continue;
            spawnHiveCluster(overworld, player);
        }
    }

    /**
     * 한 클러스터(2~3개) 흩뿌림. 클러스터 중심은 플레이어에서 HIVE_MIN~MAX 거리.
     * 클러스터 안쪽은 중심에서 5~12블럭 — 같은 청크(HIVES_PER_CHUNK=3) 한도도 검사.
     */
    private static void spawnHiveCluster(ServerLevel level, ServerPlayer player) {
        // Two or three hives.
        int count = 2 + level.getRandom().nextInt(2);
        double px = player.getX();
        double pz = player.getZ();

        double cx = 0, cy = 0, cz = 0;
        boolean foundCenter = false;
        // Only the centre must be away from water. Members are checked for footing, home clearance
        // and chunk cap only.
        for (int attempt = 0; attempt < 20; attempt++) {
            double a = level.getRandom().nextDouble() * Math.PI * 2.0;
            double d = HIVE_MIN_DIST + level.getRandom().nextDouble() * (HIVE_MAX_DIST - HIVE_MIN_DIST);
            double x = px + Math.cos(a) * d;
            double z = pz + Math.sin(a) * d;
            double y = surfaceY(level, x, z);
            if (isSpawnable(level, x, y, z)
                    && isFarFromWater(level, x, y, z)
                    && !isNearPlayerHome(level, x, y, z)) {
                cx = x; cy = y; cz = z; foundCenter = true;
                break;
            }
        }
        if (!foundCenter) {
            LOGGER.info("[OrcHive] no valid spot for a hive cluster near {} ({} tries) - skipped",
                    player.getName().getString(), 20);
            return;
        }

        int placed = 0;
        for (int i = 0; i < count; i++) {
            for (int attempt = 0; attempt < 10; attempt++) {
                double a = level.getRandom().nextDouble() * Math.PI * 2.0;
                double d = 5.0 + level.getRandom().nextDouble() * 7.0; // 5~12블럭 안쪽
                double x = cx + Math.cos(a) * d;
                double z = cz + Math.sin(a) * d;
                double y = surfaceY(level, x, z);
                if (!isSpawnable(level, x, y, z) || isNearPlayerHome(level, x, y, z)) continue;
                // Floor before shifting so negative coordinates map correctly: x = -0.5 floors to
                // -1, giving chunk -1. A plain cast would give chunk 0.
                if (hivesInChunk(level, ChunkPos.asLong(((int) Math.floor(x)) >> 4,
                        ((int) Math.floor(z)) >> 4)) >= HIVES_PER_CHUNK) continue;
                // A null result leaves this slot unfilled.
                OrcHiveEntity hive = ModEntities.ORC_HIVE.get().create(level);
                if (hive != null) {
                    hive.moveTo(x, y, z, level.getRandom().nextFloat() * 360F, 0F);
                    level.addFreshEntity(hive);
                    placed++;
                }
                // Each slot stops after its first valid spot, even if creation failed. Because the
                // hive is added immediately, later slots see it in the chunk count.
                break;
            }
        }
        if (placed > 0) {
            LOGGER.info("[OrcHive] spawned {} hive(s) near {} at ({}, {}) (world total now {})",
                    placed, player.getName().getString(), (int) cx, (int) cz,
                    countHives(level));
        } else {
            LOGGER.info("[OrcHive] cluster centre found at ({}, {}) but no hive could be placed",
                    (int) cx, (int) cz);
        }
    }

    /** 월드 전체 둥지 수. */
    private static int countHives(ServerLevel overworld) {
        int n = 0;
        for (Entity e : overworld.getAllEntities()) {
            // Hives that are already removed or dead are not counted.
            if (e instanceof OrcHiveEntity h && h.isAlive()) n++;
        }
        return n;
    }

    /** 한 청크(16×16 영역) 안의 둥지 수. */
    private static int hivesInChunk(ServerLevel level, long chunkKey) {
        int cx = ChunkPos.getX(chunkKey);
        int cz = ChunkPos.getZ(chunkKey);
        java.util.List<OrcHiveEntity> hives = level.getEntitiesOfClass(OrcHiveEntity.class,
                new net.minecraft.world.phys.AABB(
                        cx * 16, level.getMinBuildHeight(), cz * 16,
                        cx * 16 + 16, level.getMaxBuildHeight(), cz * 16 + 16),
                h -> h.isAlive() && (h.blockPosition().getX() >> 4) == cx
                        && (h.blockPosition().getZ() >> 4) == cz);
        return hives.size();
    }

    /**
     * 상한 시행 — 청크당 HIVES_PER_CHUNK(3개) 초과 + 월드 전체 MAX_HIVES(40개) 초과분 제거.
     * 우선순위: 플레이어에게서 가장 먼 것부터 제거.
     */
    private static void enforceHiveLimit(ServerLevel overworld, MinecraftServer server) {
        // 모두 모음
        List<OrcHiveEntity> hives = new ArrayList<>();
        for (Entity e : overworld.getAllEntities()) {
            if (e instanceof OrcHiveEntity h && h.isAlive()) hives.add(h);
        }

        // 플레이어 위치 (없으면 모든 둥지 우선순위 동일) — 둥지 우선순위 산출 기준
        List<ServerPlayer> players = server.getPlayerList().getPlayers();

        // 청크 단위 분류
        Map<Long, List<OrcHiveEntity>> byChunk = new HashMap<>();
        for (OrcHiveEntity h : hives) {
            // blockPosition is already floored, so the shift gives the correct chunk for negative
            // coordinates.
            long key = ChunkPos.asLong(h.blockPosition().getX() >> 4,
                    h.blockPosition().getZ() >> 4);
            byChunk.computeIfAbsent(key, k -> new ArrayList<>()).add(h);
        }

        Set<OrcHiveEntity> remove = new HashSet<>();

        // 청크당 HIVES_PER_CHUNK 초과분 — 플레이어에게서 가장 먼 것부터 제거
        for (List<OrcHiveEntity> group : byChunk.values()) {
            if (group.size() <= HIVES_PER_CHUNK) continue;
            // Ascending squared distance puts the nearest first, so indexes from 3 upward are the
            // farthest. With no players, all keys are 0 and the stable sort keeps entity iteration
            // order.
            group.sort((a, b) -> Double.compare(
                    proximityToPlayers(a, players), proximityToPlayers(b, players)));
            for (int i = HIVES_PER_CHUNK; i < group.size(); i++) {
                remove.add(group.get(i));
            }
        }

        // 전체 MAX_HIVES 초과분 (청크 정리 후에도 여전히 초과면) — 플레이어에게서 가장 먼 것부터
        if (hives.size() - remove.size() > MAX_HIVES) {
            List<OrcHiveEntity> survivors = new ArrayList<>();
            for (OrcHiveEntity h : hives) if (!remove.contains(h)) survivors.add(h);
            survivors.sort((a, b) -> Double.compare(
                    proximityToPlayers(a, players), proximityToPlayers(b, players)));
            for (int i = MAX_HIVES; i < survivors.size(); i++) {
                remove.add(survivors.get(i));
            }
        }

        int removed = 0;
        for (OrcHiveEntity hive : remove) {
            // 파티클 표시 후 즉시 제거.
            overworld.sendParticles(net.minecraft.core.particles.ParticleTypes.SPORE_BLOSSOM_AIR,
                    hive.getX(), hive.getY() + 0.5, hive.getZ(), 8, 0.3, 0.3, 0.3, 0.05);
            // Removal happens after the set is complete, so the per-chunk and global counts above
            // use the same snapshot.
            hive.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
            removed++;
        }
        if (removed > 0) {
            LOGGER.info("[HiveLimit] cleaned {} hives (kept max {} total / {} per chunk)",
                    removed, MAX_HIVES, HIVES_PER_CHUNK);
        }
    }

    /** 주어진 둥지에서 가장 가까운 플레이어와의 거리^2 — 정리 우선순위 기준. */
    private static double proximityToPlayers(OrcHiveEntity hive, List<ServerPlayer> players) {
        // With no players online, every hive ties.
        if (players.isEmpty()) return 0;
        double best = Double.MAX_VALUE;
        // Squared distance keeps the same order as real distance, without a square root.
        for (ServerPlayer p : players) {
            if (p.level() == hive.level()) best = Math.min(best, hive.distanceToSqr(p));
        }
        return best;
    }

    // ── helpers ──

    private static double surfaceY(ServerLevel level, double x, double z) {
        // Leaves are ignored so hives are not placed on tree canopies. The result is the first
        // free block above the ground, which isSpawnable treats as y, with y - 1 as the floor.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(x), (int) Math.floor(z));
    }

    private static boolean isNearPlayerHome(ServerLevel level, double x, double y, double z) {
        return HomeGuard.isHomeArea(level, BlockPos.containing(x, y, z), HIVE_HOME_CLEARANCE);
    }

    private static boolean isFarFromWater(ServerLevel level, double x, double y, double z) {
        // Scans a 17×17×5 box around the spot.
        int cx = (int) Math.floor(x), cz = (int) Math.floor(z), cy = (int) Math.floor(y);
        for (int dx = -8; dx <= 8; dx++)
            for (int dz = -8; dz <= 8; dz++)
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos p = new BlockPos(cx + dx, cy + dy, cz + dz);
                    // Unloaded chunks are treated as dry and are never loaded by this check.
                    if (level.hasChunkAt(p) && level.getFluidState(p).is(FluidTags.WATER))
                        return false;
                }
        return true;
    }

    private static boolean isSpawnable(ServerLevel level, double x, double y, double z) {
        BlockPos floor = BlockPos.containing(x, y - 1, z);
        // An unloaded floor rejects the spot rather than forcing a chunk load.
        if (!level.hasChunkAt(floor)) return false;
        BlockState fs = level.getBlockState(floor);
        if (!fs.isSolidRender(level, floor) || !fs.getFluidState().isEmpty()) return false;
        // Requires two blocks of free, fluid-free headroom above the floor.
        for (int i = 0; i < 2; i++) {
            BlockPos p = floor.above(1 + i);
            BlockState s = level.getBlockState(p);
            if (!s.getCollisionShape(level, p).isEmpty() || !s.getFluidState().isEmpty())
                return false;
        }
        return true;
    }

    // ── 전투 유입 감지 ──

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        Entity dying = event.getEntity();
        // Kills are only recorded on the server.
        if (dying.level().isClientSide) return;

        // 죽은 대상이 OrcMob일 때만 반응.
        if (!(dying instanceof net.minecraft.world.entity.Mob targetMob)) return;
        if (!(targetMob instanceof OrcMob)) return;

        // 가해자가 없거나 이미 죽었으면 무시.
        Entity killer = event.getSource().getEntity();
        // getEntity is the causing entity, such as a shooter, not the projectile. Kills with no
        // living culprit are ignored.
        if (killer == null || !killer.isAlive()) return;

        if (!(dying.level() instanceof ServerLevel serverLevel)) return;
        double kx = dying.getX(), ky = dying.getY(), kz = dying.getZ();

        // 사망 지점 근처(SENSE_RADIUS) 살아있는 둥지들에 전달 — 위협 누적은 recordKill 안에서.
        java.util.List<OrcHiveEntity> hives = serverLevel.getEntitiesOfClass(
                OrcHiveEntity.class, dying.getBoundingBox().inflate(SENSE_RADIUS));
        for (OrcHiveEntity hive : hives) {
            // The box query can still return hives that are no longer alive.
            if (!hive.isAlive()) continue;
            hive.recordKill(killer, kx, ky, kz);
        }
    }
}
