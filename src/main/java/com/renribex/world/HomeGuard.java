package com.renribex.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 家园判定与标记工具。
 *
 * 家园 = 已标记区块（床所在区块及其一圈邻区块）∪ 附近有床。
 */
public final class HomeGuard {
    private HomeGuard() {}

    /** 按维度记录的家园区块（仅保存在内存中）。 */
    private static final Map<ResourceKey<Level>, Set<Long>> HOME_CHUNKS = new HashMap<>();

    /** 标记间隔（tick）。 */
    public static final int MARK_INTERVAL_TICKS = 20;
    /**
     * Sensing radius around each player, used on every tick() call. It is clamped again to
     * BED_SCAN_MAX_RADIUS inside scanBeds.
     */
    private static final double BED_SENSE = 12.0;
    private static final int BED_SCAN_Y = 3;
    /**
     * Only every second column is read, in a checkerboard pattern, which is about half of the
     * columns in range; both halves of a bed are adjacent, so one of them is always read.
     */
    private static final int BED_SCAN_STEP = 2;   // 水平方向每 2 格采样一次。
    private static final int BED_SCAN_MAX_RADIUS = 32;
    private static final int CHUNK_MARGIN = 1;

    /** 对本维度每个玩家，标记其附近床所在的区块。 */
    public static void tick(ServerLevel sl) {
        if (sl.players().isEmpty()) return;
        for (ServerPlayer p : sl.players()) {
            markBedsAround(sl, p.blockPosition(), BED_SENSE);
        }
    }

    /** 把 pos 所在区块及其一圈邻区块标记为家园。 */
    public static void markHome(ServerLevel sl, BlockPos pos) {
        if (pos == null) return;
        Set<Long> homes = HOME_CHUNKS.computeIfAbsent(sl.dimension(), k -> new HashSet<>());
        // >> 4 is floor division by 16, so negative coordinates map to the right chunk (x = -1
        // gives chunk -1).
        markRing(homes, ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
    }

    /** 标记 center 附近所有床所在的区块。 */
    public static void markBedsAround(ServerLevel sl, BlockPos center, double radius) {
        scanBeds(sl, center, radius, bed -> {
            markHome(sl, bed);
            // Returning false keeps the scan going, so every bed in range gets marked and not just
            // the first.
            return false;
        });
    }

    /** pos 所在区块或相邻区块是否被标记(不含床扫描)。 */
    public static boolean isHomeChunk(ServerLevel sl, BlockPos pos) {
        Set<Long> homes = HOME_CHUNKS.get(sl.dimension());
        // Null when nothing was ever marked in this dimension.
        if (homes == null || homes.isEmpty()) return false;
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        // Checks one ring on top of the ring markRing already added. A pos up to two chunks from a
        // bed's chunk therefore counts as home.
        for (int dx = -CHUNK_MARGIN; dx <= CHUNK_MARGIN; dx++) {
            for (int dz = -CHUNK_MARGIN; dz <= CHUNK_MARGIN; dz++) {
                if (homes.contains(ChunkPos.asLong(cx + dx, cz + dz))) return true;
            }
        }
        return false;
    }

    /** pos 附近 radius 内是否有床方块(找到第一张即返回)。 */
    public static boolean hasBedNear(ServerLevel sl, BlockPos pos, double radius) {
        return scanBeds(sl, pos, radius, bed -> true);
    }

    /**
     * 家园判定：区块标记或附近有床。
     */
    public static boolean isHomeArea(ServerLevel sl, BlockPos pos, double bedRadius) {
        // The chunk-set lookup runs first; the bed scan, which reads blocks, only runs if that
        // fails.
        return isHomeChunk(sl, pos) || hasBedNear(sl, pos, bedRadius);
    }

    /**
     * 扫描 center 附近 radius 内的床位置。进入新 chunk 时才调用 sl.hasChunkAt()，同一 chunk 内剩余采样直接复用。
     *
     * @param onBed 遭遇床时调用；返回 true 提前终止(hasBedNear)，返回 false 继续(markBedsAround)。
     */
    private static boolean scanBeds(ServerLevel sl, BlockPos center, double radius,
                                     java.util.function.Predicate<BlockPos> onBed) {
        // The radius is clamped to 1..32 and truncated. Radius 12.0 gives r = 12: 313 sampled
        // columns x 7 heights = 2191 block reads at most.
        int r = (int) Math.max(1, Math.min(radius, BED_SCAN_MAX_RADIUS));
        // MIN_VALUE sentinels force a hasChunkAt check on the very first sample.
        int lastCx = Integer.MIN_VALUE, lastCz = Integer.MIN_VALUE;
        boolean loaded = false;
        for (int dx = -r; dx <= r; dx++) {
            int x = center.getX() + dx, cx = x >> 4;
            for (int dz = -r + ((dx + r) & 1); dz <= r; dz += BED_SCAN_STEP) {
                int z = center.getZ() + dz, cz = z >> 4;
                if (cx != lastCx || cz != lastCz) {
                    lastCx = cx; lastCz = cz;
                    // Columns in unloaded chunks are skipped rather than read.
                    loaded = sl.hasChunkAt(new BlockPos(cx << 4, center.getY(), cz << 4));
                }
                if (!loaded) continue;
                // Only 3 blocks above and below center.getY() are checked.
                for (int dy = -BED_SCAN_Y; dy <= BED_SCAN_Y; dy++) {
                    BlockPos q = new BlockPos(x, center.getY() + dy, z);
                    BlockState s = sl.getBlockState(q);
                    // Both halves of a bed match the tag, so one bed can reach onBed twice;
                    // marking the same chunks again changes nothing.
                    if (s.is(BlockTags.BEDS) && onBed.test(q)) return true;
                }
            }
        }
        return false;
    }

    private static void markRing(Set<Long> homes, long chunkKey) {
        int cx = ChunkPos.getX(chunkKey);
        int cz = ChunkPos.getZ(chunkKey);
        for (int dx = -CHUNK_MARGIN; dx <= CHUNK_MARGIN; dx++) {
            for (int dz = -CHUNK_MARGIN; dz <= CHUNK_MARGIN; dz++) {
                // Adds a 3 x 3 square of chunk keys; the set ignores duplicates.
                homes.add(ChunkPos.asLong(cx + dx, cz + dz));
            }
        }
    }
}
