/*
 * Opens a structure cinematic when the single-player player walks into the open, above-ground part
 * of a generated structure. Each client tick, the block position is compared with the last one,
 * and the server-side structure manager is asked which non-blacklisted structure contains it.
 * Sampled air and surface height decide whether that spot counts. A per-player cooldown then gates
 * the fire call. Per-player state lives in static maps keyed by UUID, and the structure list is
 * cached once per registry instance.
 */
package com.renribex.client;

import com.renribex.config.StructureCinematicConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public class StructureCinematicTrigger {

    private static final Logger LOGGER = LogManager.getLogger(StructureCinematicTrigger.class);

    // per-player transient
    private static final Map<UUID, Boolean> WAS_IN = new HashMap<>();
    /**
     * Game time of this player's last cinematic, compared against cooldownTicks.
     */
    private static final Map<UUID, Long> LAST_FIRE = new HashMap<>();
    /**
     * Last evaluated block position, so that all work runs only when the player changes block.
     */
    private static final Map<UUID, BlockPos> LAST_POS = new HashMap<>();

    /**
     * Filled on the first tick with the feature enabled, and rebuilt only when the structure
     * registry changes (a new world). Blacklist edits in the config are picked up only then.
     */
    private static List<Structure> ALL = null;
    /**
     * Compared by reference to detect a new registry, which rebuilds the snapshot and reloads
     * BLACKLIST.
     */
    private static Registry<Structure> ALL_REG = null;
    /**
     * Holds registry keys in ResourceLocation string form, "namespace:path".
     */
    private static Set<String> BLACKLIST = Collections.emptySet();
    private static boolean loggedLoad = false;

    // sampled box around the player for the open-air check
    private static final int OPEN_HR = 4;      // horizontal +-4
    private static final int OPEN_V_DOWN = 2;  // below feet -2
    private static final int OPEN_V_UP = 3;    // above feet +3

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        // Any open screen pauses evaluation, including the cinematic itself, and LAST_POS is not
        // updated meanwhile.
        if (mc.screen != null) return;
        Player p = mc.player;
        if (p.isCreative() || p.isSpectator()) return;

        MinecraftServer srv = mc.getSingleplayerServer();
        // Only the integrated server exposes structure starts here, so on a remote server nothing
        // ever fires.
        if (srv == null) return;
        ServerLevel sl = srv.getLevel(mc.level.dimension());
        if (sl == null) return;
        Registry<Structure> reg = srv.registryAccess().registryOrThrow(Registries.STRUCTURE);

        var cfg = StructureCinematicConfig.getConfig();
        if (!cfg.enabled) return;

        // build registry snapshot once per registry
        if (ALL == null || ALL_REG != reg) {
            ALL_REG = reg;
            ALL = new ArrayList<>();
            for (var rl : reg.keySet()) {
                Structure s = reg.get(rl);
                if (s != null) ALL.add(s);
            }
            BLACKLIST = new HashSet<>(cfg.blacklist);
            LOGGER.info("[CineTrigger] registry loaded {} structures, blacklist={}", ALL.size(), BLACKLIST);
        }

        BlockPos here = p.blockPosition();
        BlockPos last = LAST_POS.get(p.getUUID());
        // Standing still keeps the previous WAS_IN value, so no new entry can be detected until
        // the player moves.
        if (last != null && last.equals(here)) return; // only evaluate on movement
        LAST_POS.put(p.getUUID(), here);

        StructureManager mgr = sl.structureManager();
        // The first valid match in snapshot order wins when structures overlap.
        var st = detectStructure(mgr, reg, here);
        boolean inAny = (st != null);

        boolean open = false, aboveGround = false;
        double airFrac = 0;
        if (inAny) {
            airFrac = openAirFraction(mc.level, here);
            // With openAirMin 0.5, at least 243 of the 486 sampled blocks must be air.
            open = airFrac >= cfg.openAirMin;
            int surfaceY = CinematicScreen.findSurfaceY(mc.level, here.getX(), here.getZ());
            // With surfaceY 70 and undergroundTol 2, feet at y 68 or higher count as above ground.
            aboveGround = here.getY() >= surfaceY - cfg.undergroundTol;
        }

        long gt = mc.level.getGameTime();
        // Logs only on moves whose game time is a multiple of 40, not on every 40th tick.
        if (gt % 40 == 0) LOGGER.info("[CineTrigger] here={} inAny={} key={} open={}(air={}) aboveGround={}",
                here, inAny, st != null ? reg.getKey(st.getStructure()) : null, open,
                String.format("%.2f", airFrac), aboveGround);

        // Absent entries mean outside, so the first qualifying move after joining can fire.
        boolean wasIn = WAS_IN.getOrDefault(p.getUUID(), false);

        // Fire only when newly entering an open, above-ground part of a non-blacklisted structure
        if (inAny && open && aboveGround && !wasIn) {
            Long lastT = LAST_FIRE.get(p.getUUID());
            // With cooldownTicks 200 and a fire at 1000, the next fire is allowed from game time
            // 1200.
            if (lastT == null || gt - lastT >= cfg.cooldownTicks) {
                LOGGER.info("[CineTrigger] FIRE {}", reg.getKey(st.getStructure()));
                fire(mc, p, srv, sl, reg, st, cfg);
                // Only a real fire resets the cooldown; an entry blocked by cooldown still marks
                // the player as inside, so they must leave and re-enter.
                LAST_FIRE.put(p.getUUID(), gt);
            } else {
                LOGGER.info("[CineTrigger] detected enter {} but cooldown (last={}, need>= {})",
                        reg.getKey(st.getStructure()), lastT, cfg.cooldownTicks);
            }
        }

        // Remember whether the player was in an open, above-ground part of a non-blacklisted
        // structure on this move.
        WAS_IN.put(p.getUUID(), inAny && open && aboveGround);
    }

    /**
     * Checks every snapshot structure in order with one structure-manager lookup each, skips
     * blacklisted keys, and returns the first valid start, or null.
     */
    private static StructureStart detectStructure(StructureManager mgr, Registry<Structure> reg, BlockPos pos) {
        if (ALL == null) return null;
        for (Structure s : ALL) {
            ResourceLocation key = reg.getKey(s);
            // A structure without a registry key is never skipped.
            if (key != null && BLACKLIST.contains(key.toString())) continue;
            StructureStart start = mgr.getStructureAt(pos, s);
            if (start.isValid()) return start;
        }
        return null;
    }

    /** Fraction of air blocks in a box around the player's feet. */
    private static double openAirFraction(Level level, BlockPos p) {
        // All bounds are inclusive, matching the box sizes above.
        int x0 = p.getX() - OPEN_HR, x1 = p.getX() + OPEN_HR;
        int z0 = p.getZ() - OPEN_HR, z1 = p.getZ() + OPEN_HR;
        int y0 = p.getY() - OPEN_V_DOWN, y1 = p.getY() + OPEN_V_UP;
        int total = 0, air = 0;
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                for (int y = y0; y <= y1; y++) {
                    total++;
                    if (level.getBlockState(new BlockPos(x, y, z)).isAir()) air++;
                }
        // The box is never empty with these constants; the guard only avoids dividing by zero if
        // they change.
        return total == 0 ? 0 : (double) air / total;
    }

    /**
     * Builds a CinematicSpec from the config and the matched start, then hands it to a new
     * CinematicScreen.
     */
    private static void fire(Minecraft mc, Player p, MinecraftServer srv, ServerLevel sl,
                             Registry<Structure> reg, StructureStart st,
                             StructureCinematicConfig.Config cfg) {
        // center the cinematic on the structure's bounding box
        BlockPos here = p.blockPosition();
        // Uses the whole structure start's bounding box, not the piece the player stands in.
        BlockPos center = st.getBoundingBox().getCenter();

        ResourceLocation key = reg.getKey(st.getStructure());
        // An empty config subtitle becomes a translation key, e.g. minecraft:village_plains gives
        // "structure.minecraft.village_plains".
        String subtitle = cfg.subtitle.isEmpty()
                ? "structure." + key.getNamespace() + "." + key.getPath()
                : cfg.subtitle;

        CinematicSpec spec = CinematicSpec.builder()
                .center(center)
                .returnPos(here)
                .stations(cfg.stations)
                .subtitleKey(subtitle)
                .durationTicks(cfg.duration)
                .timeStep(cfg.timeStep)
                .advanceTime(cfg.advanceTime)
                .introBlackFrames(cfg.introBlack)
                .build();

        // The screen being open makes onClientTick return early until it closes.
        mc.setScreen(new CinematicScreen(spec));
    }
}
