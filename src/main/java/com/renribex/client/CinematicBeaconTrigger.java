/*
 * Runs on each client tick once a player and level exist, deciding whether to open a cinematic for
 * the local player near a cinematic beacon. It records when a CinematicScreen closes, skips while
 * any screen is open or the player is in creative or spectator mode, and finds the nearest beacon
 * within the configured proximity, rescanning only when the player's block position changes.
 * Depending on the beacon's mode, it fires on a redstone rising edge or on first coming into
 * range. Firing is gated by a cooldown since the last fire and a suppression window since the last
 * cinematic closed; all state lives in static maps keyed by player UUID.
 */
package com.renribex.client;

import com.renribex.ModBlocks;
import com.renribex.block.CinematicBeaconBlockEntity;
import com.renribex.config.CinematicBeaconConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client-side beacon player trigger.
 * Uses movement-invalidated scanning, cooldowns, and screen-close suppression.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public class CinematicBeaconTrigger {

    private static final Logger LOGGER =
        LogManager.getLogger(CinematicBeaconTrigger.class);

    /**
     * Whether the player was within range on the last checked tick; it drives proximity-mode edge
     * detection.
     */
    private static final Map<UUID, Boolean> NEAR = new HashMap<>();
    private static final Map<UUID, Long> LAST_FIRE = new HashMap<>();
    /**
     * LAST_POS and NEAREST together form the scan cache: NEAREST holds the result of the scan made
     * at LAST_POS.
     */
    private static final Map<UUID, BlockPos> LAST_POS = new HashMap<>();
    private static final Map<UUID, BlockPos> NEAREST = new HashMap<>();
    // Per-player redstone mode state; detect rising-edge only.
    private static final Map<UUID, Boolean> LAST_POWERED = new HashMap<>();
    // Game tick at which the last cinematic screen closed, per player.
    private static final Map<UUID, Long> LAST_CINE_END = new HashMap<>();
    /**
     * Whether a CinematicScreen was open on the previous tick; used to detect the tick on which it
     * closed.
     */
    private static final Map<UUID, Boolean> WAS_CINE = new HashMap<>();

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        Player p = mc.player;
        long gt = mc.level.getGameTime();

        // Checked before the open-screen return below, so the closing tick is recorded even though
        // the rest of the tick is skipped while a screen is open.
        boolean inCine = mc.screen instanceof CinematicScreen;
        boolean wasCine = WAS_CINE.getOrDefault(p.getUUID(), false);
        if (!inCine && wasCine) LAST_CINE_END.put(p.getUUID(), gt);   // 刚结束盖章
        WAS_CINE.put(p.getUUID(), inCine);

        // Any open screen, including the cinematic and the config screen, freezes scanning and
        // edge state until it closes.
        if (mc.screen != null) return;
        if (p.isCreative() || p.isSpectator()) return;

        CinematicBeaconConfig.Config cfg = CinematicBeaconConfig.getConfig();
        if (!cfg.enabled) return;

        // Track block position; only displacement invalidates nearest-beacon cache.

        Block beacon = ModBlocks.CINEMATIC_BEACON.get();
        BlockPos here = p.blockPosition();

        // On the first tick there is no LAST_POS entry, so equals(null) is false and counts as a
        // move, which forces an initial scan.
        boolean moved = !here.equals(LAST_POS.get(p.getUUID()));
        LAST_POS.put(p.getUUID(), here);

        Level level = mc.level;

        // Movement on: rescan; idle: reuse last nearest position.
        BlockPos nearest;
        if (moved) {
            // Proximity is clamped to 1..64; at 64 one scan checks 129^3, about 2.1 million, block
            // states.
            int r = Math.max(1, Math.min(64, cfg.proximity));
            nearest = scanNearest(level, here, r, beacon);
            NEAREST.put(p.getUUID(), nearest);
        } else {
            // While the player stays on the same block, the cached result is reused without
            // reading the world again.
            nearest = NEAREST.get(p.getUUID());
        }
        boolean near = nearest != null;   // edge only on becoming near

                // Logs once every 40 game ticks.
                if ((gt % 40) == 0) {
            LOGGER.info("[BeaconTrigger] here={} near={} pos={}", here, near, nearest);
        }

        // Leaving range resets NEAR, so the next approach counts as a new edge. It also drops
        // LAST_POWERED, so a beacon that is already powered when re-entered counts as a rising
        // edge.
        if (nearest == null) {
            NEAR.put(p.getUUID(), false);
            LAST_POWERED.remove(p.getUUID());
            return;
        }

        // Read name, redstone mode and music from the nearest beacon.
        BlockEntity be = level.getBlockEntity(nearest);
        // If the block entity is missing or of another type, name and music are empty and the
        // beacon is treated as proximity mode.
        String name = (be instanceof CinematicBeaconBlockEntity cb) ? cb.getName() : "";
        boolean redstoneMode = (be instanceof CinematicBeaconBlockEntity cb) && cb.getRedstoneMode();
        String music = (be instanceof CinematicBeaconBlockEntity cb) ? cb.getMusic() : "";

        if (redstoneMode) {
            // Redstone mode: trigger once on LOW->HIGH rising edge.
            boolean powered = level.getBestNeighborSignal(nearest) > 0;
            boolean wasPowered = LAST_POWERED.getOrDefault(p.getUUID(), false);
            if (powered && !wasPowered) {
                Long lastT = LAST_FIRE.get(p.getUUID());
                Long endT = LAST_CINE_END.get(p.getUUID());
                // A null timestamp means never, so the check passes. For example, with
                // cooldownTicks 200 and a last fire at tick 1000, firing is blocked until tick
                // 1200; endOk works the same way from the last cinematic close.
                boolean cdOk = lastT == null || gt - lastT >= cfg.cooldownTicks;
                boolean endOk = endT == null || gt - endT >= cfg.endSuppressTicks;
                if (cdOk && endOk) {
                    LOGGER.info("[BeaconTrigger] FIRE(redstone) {} name='{}' music='{}'", nearest, name, music);
                    fire(mc, p, cfg, nearest, name, music);
                    LAST_FIRE.put(p.getUUID(), gt);
                } else {
                    LOGGER.info("[BeaconTrigger] redstone rise {} but blocked (cdOk={}, endOk={}, sinceEnd={})",
                            nearest, cdOk, endOk, endT == null ? -1 : (gt - endT));
                }
            }
            // Stored whether the fire happened or was blocked, so a blocked rise is not retried
            // until the signal drops and rises again.
            LAST_POWERED.put(p.getUUID(), powered);
        } else {
             // Proximity mode: trigger when becoming near.
            boolean wasNear = NEAR.getOrDefault(p.getUUID(), false);
            // near is always true here because null was handled above, so firing depends only on
            // wasNear being false.
            if (near && !wasNear) {
                Long lastT = LAST_FIRE.get(p.getUUID());
                Long endT = LAST_CINE_END.get(p.getUUID());
                boolean cdOk = lastT == null || gt - lastT >= cfg.cooldownTicks;
                boolean endOk = endT == null || gt - endT >= cfg.endSuppressTicks;
                if (cdOk && endOk) {
                    LOGGER.info("[BeaconTrigger] FIRE(proximity) {} name='{}' music='{}'", nearest, name, music);
                    fire(mc, p, cfg, nearest, name, music);
                    LAST_FIRE.put(p.getUUID(), gt);
                } else {
                    LOGGER.info("[BeaconTrigger] detected near {} but blocked (cdOk={}, endOk={}, sinceEnd={})",
                            nearest, cdOk, endOk, endT == null ? -1 : (gt - endT));
                }
            }
            // Updated even when a fire was blocked, so staying in range never re-fires; the player
            // must leave range and return.
            NEAR.put(p.getUUID(), near);
        }
    }

    /** Scan +-r for the nearest CINEMATIC_BEACON block. */
    private static BlockPos scanNearest(Level level, BlockPos here, int r,
                                        Block beacon) {
        // Checks the full cube of side 2r + 1 around the player.
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos bp = here.offset(dx, dy, dz);
                    if (level.getBlockState(bp).getBlock() == beacon) {
                        double d = bp.distSqr(here);
                        // The strict < keeps the first of equally distant beacons in loop order:
                        // lowest dx, then dy, then dz.
                        if (d < best) { best = d; nearest = bp; }
                    }
                }
            }
        }
        return nearest;
    }

    private static void fire(Minecraft mc, Player p, CinematicBeaconConfig.Config cfg,
                             BlockPos center, String name, String music) {
        // Empty name falls back to the translation key in CinematicSpec.
        String raw = (name == null || name.isEmpty()) ? null : name;
        // The return position is the player's block position at the moment of firing.
        CinematicSpec spec = CinematicSpec.builder()
            .center(center)
            .returnPos(p.blockPosition())
            .stations(cfg.stations)
            .subtitleKey("block.renribex.cinematic_beacon")
            .subtitleRaw(raw)
            .durationTicks(cfg.durationTicks)
            .timeStep(700L)
            .advanceTime(false)   // 点亮/黑屏期间不推进时间
            .introBlackFrames(cfg.introBlack)
            .build();
        // play stops any earlier music first; a blank music value leaves the cinematic silent.
        CinematicMusic.play(music);
        // Opening this screen makes mc.screen non-null, so later ticks skip triggering until it
        // closes, and WAS_CINE becomes true for the close stamp.
        mc.setScreen(new CinematicScreen(spec));
    }
}
