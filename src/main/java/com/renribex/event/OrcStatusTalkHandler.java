package com.renribex.event;

import com.renribex.util.OrcThreat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Detects when a player's threat level crosses the raw hostility line (≥ 12)
 * and starts the hostile buffer. When the effective hostile state changes,
 * sends the hostile or neutral talk.
 */
@EventBusSubscriber(modid = "renribex")
public class OrcStatusTalkHandler {

    /**
     * A threat level at or above this value counts as raw hostility.
     */
    private static final double RAW_THRESHOLD = 12.0;

    private static final String RAW_TAG = "orc_threat_raw";
    private static final String HOSTILE_TAG = "orc_last_hostile";

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            CompoundTag data = player.getPersistentData();

            boolean raw = OrcThreat.threatLevel(player) >= RAW_THRESHOLD;
            // An absent tag reads as false, so a player first seen above the threshold counts as a
            // rising edge.
            boolean lastRaw = data.getBoolean(RAW_TAG);

            // Rising edge of raw hostility — start the hostile buffer
            if (raw && !lastRaw) OrcThreat.startHostileBuffer(player);
            data.putBoolean(RAW_TAG, raw);

            // Effective hostility waits until the hostile buffer started on the rising edge has
            // finished.
            boolean hostile = raw && !OrcThreat.isBuffering(player);

            // On the first tick with no stored state, the state is only recorded and no talk is
            // sent.
            if (data.contains(HOSTILE_TAG)) {
                boolean lastHostile = data.getBoolean(HOSTILE_TAG);
                if (hostile != lastHostile) {
                    if (hostile) OrcThreat.sendHostileTalk(player);
                    else OrcThreat.sendNeutralTalk(player);
                }
            }
            data.putBoolean(HOSTILE_TAG, hostile);
        }
    }
}
