package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.ProfessorFlagData;
import com.renribex.world.ProfessorGlobalData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Once the farewell is done, a faction target exists and the Professor's affection
 * has reached {@link #AFFECTION_GATE}, the Professor occupies a pillager outpost or a
 * not yet occupied village near an overworld player: he plants an extended outpost
 * flag there and absorbs the pillagers around it.
 *
 * Checked periodically from {@link ServerTickEvent.Post}. Outpost building and
 * conversion reuse {@link ProfessorOutpostHandler} and {@link ProfessorConvertHandler}.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorOccupyHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Minimum affection required before the Professor occupies anything. */
    public static final float AFFECTION_GATE = 25.0F;

    /** Check once per 2 seconds. */
    private static final int CHECK_INTERVAL = 40;

    /** Scan radius for unserved villagers around the target player. */
    private static final double VILLAGE_SCAN_RADIUS = 48.0;

    /** Search radius of nearby Pillagers for the absorption action. */
    private static final double ABSORB_RADIUS = 64.0;

    /** Max number of pillagers converted to ORC per absorption action — not unlimited. */
    private static final int ABSORB_MAX_PER_TRIGGER = 12;

    private ProfessorOccupyHandler() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;
        // Runs on one tick in 40, which at 20 ticks per second is every 2 seconds. Every other
        // tick returns at once.
        if (server.getTickCount() % CHECK_INTERVAL != 0) return;

        ServerLevel overworld = server.overworld();
        // Global Professor state lives in the overworld's data, so it is read from there whichever
        // dimension players are in.
        ProfessorGlobalData gd = ProfessorGlobalData.get(overworld);
        if (!gd.isFarewellDone() || gd.getFactionTarget() == null) return;

        if (gd.getAffection() < AFFECTION_GATE) return;

        // Try to occupy near every non-spectator player in the overworld.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator()) continue;
            if (player.level().dimension() != Level.OVERWORLD) continue;
            // Players are handled one after another in the same pass, so a flag planted for one
            // player already blocks a second player's spot within 128 blocks.
            tryOccupyFor(overworld, gd, player);
        }
    }

    private static void tryOccupyFor(ServerLevel overworld, ProfessorGlobalData gd, ServerPlayer player) {
        BlockPos here = player.blockPosition();
        // If the player is standing inside an existing Pillager Outpost, make it his
        // own outpost — not a village — with pillagers absorbed around it.
        boolean atOutpost = isInsidePillagerOutpost(overworld, here);
        // An outpost wins over a village. When the player stands in one, no village is searched
        // and none is marked occupied.
        BlockPos villageAnchor = atOutpost ? null : findNewVillage(overworld, gd, player);
        if (!atOutpost && villageAnchor == null) return; // no village nearby

        BlockPos anchor = atOutpost ? here : villageAnchor;
        // 128-block isolation between flags.
        if (ProfessorFlagData.get(overworld).hasFlagNear(anchor, 128.0)) return;

        SmilingProfessorEntity prof = ProfessorCareHandler.findProfessor(overworld);
        if (prof == null) return;
        // A busy Professor postpones the occupation, and the spot is tried again 40 ticks later.
        if (prof.isConversing() || prof.getTarget() != null || prof.isSleeping()) return;

        // Ground-level anchor.
        BlockPos ground = ProfessorOccupyHandler.findGroundNear(overworld, anchor);
        if (ground == null) return;

        // Place the outpost first; stop if it can't be placed here.
        if (!ProfessorOutpostHandler.occupyAt(prof, overworld, ground)) return;

        // Absorb nearby pillagers into ORCs.
        int absorbed = absorbNearbyPillagers(overworld, prof, ground);

        // Mark the village as occupied (if it came from a village) so we don't re-occupy.
        if (villageAnchor != null) {
            // The villager's position is stored, not the ground spot, because findNewVillage tests
            // villager positions with isVillageOccupied.
            gd.addOccupiedVillage(villageAnchor);
        }

        LOGGER.info("[Occupy] {} at ({}, {}, {}) by player {} ; absorbed {} pillager(s)",
                atOutpost ? "pillager_outpost" : "village",
                ground.getX(), ground.getY(), ground.getZ(), player.getName().getString(), absorbed);
    }

    /**
     * True if {@code pos} is inside the bounds of a vanilla Pillager Outpost.
     * Uses the level's structure manager for a quick containment check.
     */
    private static boolean isInsidePillagerOutpost(ServerLevel level, BlockPos pos) {
        Registry<Structure> reg = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        // If the registry has no such entry, no outpost can be detected and the player never
        // counts as inside one.
        Structure outpost = reg.get(ResourceLocation.fromNamespaceAndPath("minecraft", "pillager_outpost"));
        if (outpost == null) return false;
        // A position outside every outpost gets a start whose isValid is false.
        StructureStart start = level.structureManager().getStructureAt(pos, outpost);
        return start.isValid();
    }

    /** Nearest non-occupied village's anchor to a target player. */
    private static BlockPos findNewVillage(ServerLevel level, ProfessorGlobalData gd, ServerPlayer player) {
        // The box is 97 blocks on each side of the player's block, vertical included, and only
        // living villagers are returned.
        List<Villager> villagers = level.getEntitiesOfClass(Villager.class,
                new AABB(player.blockPosition()).inflate(VILLAGE_SCAN_RADIUS),
                LivingEntity::isAlive);
        if (villagers.isEmpty()) return null;
        // Anchor: the position of the nearest villager not in an occupied village.
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (Villager v : villagers) {
            BlockPos pos = v.blockPosition();
            if (gd.isVillageOccupied(pos)) continue;
            // Squared distance is enough for comparison. Returns null when every villager found
            // stands in an occupied village.
            double d = pos.distSqr(player.blockPosition());
            if (d < bestDist) {
                bestDist = d;
                best = pos;
            }
        }
        return best;
    }

    /** Convert nearby Pillagers within ABSORB_RADIUS into the Professor's ORCs (capped). */
    private static int absorbNearbyPillagers(ServerLevel level, SmilingProfessorEntity prof, BlockPos ground) {
        List<Pillager> pillagers = level.getEntitiesOfClass(
                Pillager.class,
                new AABB(ground).inflate(ABSORB_RADIUS),
                LivingEntity::isAlive);
        int done = 0;
        for (Pillager p : pillagers) {
            // Stops after 12 successful conversions, and the rest are left alone. A null result
            // does not use up the cap. Order follows the entity query, not distance.
            if (done >= ABSORB_MAX_PER_TRIGGER) break;
            Mob born = ProfessorConvertHandler.convertLiving(p, prof.getUUID(), ground, level);
            if (born != null) done++;
        }
        return done;
    }

    /**
     * Finds a standing spot: two air blocks over a non-air, occluding block. Layers go from 1
     * above to 8 below, each a 5x5 square, so a higher layer wins over a more central spot lower
     * down. Returns null if none of the 250 positions fits.
     */
    private static BlockPos findGroundNear(ServerLevel level, BlockPos around) {
        for (int dy = 1; dy >= -8; dy--) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos p = around.offset(dx, dy, dz);
                    if (level.getBlockState(p).isAir()
                            && level.getBlockState(p.above()).isAir()
                            && !level.getBlockState(p.below()).isAir()
                            && level.getBlockState(p.below()).canOcclude()) {
                        return p;
                    }
                }
            }
        }
        return null;
    }
}
