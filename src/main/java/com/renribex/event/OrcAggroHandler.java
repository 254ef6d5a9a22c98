package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.entity.OrcMob;
import com.renribex.network.ModNetwork;
import com.renribex.network.OrcAggroPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Server-side: periodically tells each player which orcs are engaging them.
 *
 * Broadcast criterion (either hits):
 *   A. mob.getTarget() == player and distanceSqr(mob, player) <= 32 blocks²
 *   B. LAST_HIT_TICK records this mob landing a hit within the last FRESH_HIT_TICKS ticks
 *
 * The second catches orcs that recently hit a player but whose target has since
 * changed.
 */
@EventBusSubscriber(modid = "renribex")
public class OrcAggroHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** log rate-limit: 1 time per second */
    private static long lastLogAt = 0L;

    /**
     * Sends happen only on ticks where the tick count is a multiple of 10, so each player gets at
     * most two packets per second at 20 ticks per second.
     */
    private static final int    INTERVAL         = 10;   // 2 Hz
    private static final double SCAN_RANGE       = 96.0; // broad scan radius around the player
    private static final double ENGAGE_RANGE     = 32.0; // range for criterion A
    private static final int    FRESH_HIT_TICKS  = 100;  // ~5s: recent-hit window

    /** record: last tick an orc landed a hit. key=mob UUID, value=server tick */
    private static final Map<UUID, Integer> LAST_HIT_TICK = new HashMap<>();

    /** size above which stale entries are pruned */
    private static final int HIT_MEMORY_LIMIT = 512;

    private OrcAggroHandler() {}

    /* ------------------------------------------------------------------ */
    // 事件：玩家受到伤害时记录 attacker
    /* ------------------------------------------------------------------ */

    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        // Only hits on players are recorded; damage to other mobs never enters LAST_HIT_TICK.
        if (!(event.getEntity() instanceof Player victim)) return;
        if (victim.level().isClientSide()) return;
        // A hit reduced to zero or less does not count as landed and starts no recent-hit window.
        if (event.getAmount() <= 0f) return;
        Entity attacker = event.getSource().getEntity();
        // Falls back to the direct entity when the source names no attacker.
        if (attacker == null) attacker = event.getSource().getDirectEntity();
        if (attacker instanceof Mob mob && mob instanceof OrcMob) {
            // server.getTickCount is the main axis; level game time only as a fallback
            LAST_HIT_TICK.put(mob.getUUID(),
                victim.getServer() == null ? (int) victim.level().getGameTime()
                    : victim.getServer().getTickCount());
        }
    }

    /* ------------------------------------------------------------------ */
    // Event: periodically sync the engaged set to the receiving side
    /* ------------------------------------------------------------------ */

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;
        if (server.getTickCount() % INTERVAL != 0) return;

        /* Clean up stale LAST_HIT_TICK entries */

        final int now = server.getTickCount();
        // Stale entries are swept only once the map grows past 512; below that, old entries stay
        // and the age check in condition B ignores them.
        if (LAST_HIT_TICK.size() > HIT_MEMORY_LIMIT) {
            // Drops entries older than the window, e.g. now=1000, t=890 gives age 110 > 100, so
            // the entry is removed.
            LAST_HIT_TICK.values().removeIf(t -> now - t > FRESH_HIT_TICKS);
        }

        // Distances are compared squared, so 32 blocks becomes 1024.
        double engageSqr = ENGAGE_RANGE * ENGAGE_RANGE;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isAlive() || player.isSpectator()) continue;

            List<Integer> ids = new ArrayList<>();
            // The scan is a box extending 96 blocks on each axis, and a recently-hitting orc
            // outside it is not reported.
            for (Mob mob : player.level().getEntitiesOfClass(
                    Mob.class, player.getBoundingBox().inflate(SCAN_RANGE))) {

                if (!(mob instanceof OrcMob) || !mob.isAlive()) continue;

                boolean engaged = mob.getTarget() == player
                    && mob.distanceToSqr(player) <= engageSqr;

                // condition B: an orc that recently landed a hit — its target may
                // have drifted since
                boolean freshHit = false;
                if (!engaged) {
                    Integer last = LAST_HIT_TICK.get(mob.getUUID());
                    // Example: last=950, now=1040 gives age 90 <= 100, so the orc still counts.
                    freshHit = last != null && (now - last) <= FRESH_HIT_TICKS;
                }

                // The packet carries the entity's int id, not the UUID that keys the hit record.
                if (engaged || freshHit) ids.add(mob.getId());
            }

            // 确认日志：1s 限流。看到 -> <玩家>: N orc(s) engaging 说明服务端识别成功
            if (!ids.isEmpty() && System.currentTimeMillis() - lastLogAt >= 1000L) {
                lastLogAt = System.currentTimeMillis();
                LOGGER.info("[OrcAggro] -> {}: {} orc(s) engaging",
                    player.getName().getString(), ids.size());
            }

            // An empty array is still sent each interval when no orc qualifies.
            ModNetwork.sendToPlayer(player,
                new OrcAggroPacket(ids.stream().mapToInt(Integer::intValue).toArray()));
        }
    }
}
