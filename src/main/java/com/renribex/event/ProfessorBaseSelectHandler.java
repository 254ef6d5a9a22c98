/*
 * Turns a right-click into the new professor base when a living professor is in base-select mode
 * for the clicking player. The anchor is the nearest living villager within a 64-block box around
 * the clicked block, or else the clicked block itself. The anchor is saved in the overworld's
 * ProfessorGlobalData as the faction target and the only occupied village, and the phase is set to
 * 4. Other HOME flags are then removed, the anchor is garrisoned, and the professor's living
 * faction mobs in the clicked level are re-homed. Finally base select stops, the player gets an
 * affection-dependent line (village or wilderness variant), and the click event is cancelled.
 */
package com.renribex.event;

import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.FlagSource;
import com.renribex.world.ProfessorAffectionTier;
import com.renribex.world.ProfessorFlagData;
import com.renribex.world.ProfessorGlobalData;

import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "renribex")
public class ProfessorBaseSelectHandler {

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the server side acts; the client-side event does nothing here.
        if (event.getLevel().isClientSide()) return;
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer sp) || !(event.getLevel() instanceof ServerLevel sl)) return;

        // Walks every entity in every loaded level on each server-side right-click, and takes the
        // first match.
        SmilingProfessorEntity prof = findSelectingProfessor(sp);
        if (prof == null) return; // no professor is selecting a base for this player

        BlockPos pos = event.getPos();
        BlockPos villageAnchor = findNearestVillager(sl, pos);
        BlockPos anchor = villageAnchor != null ? villageAnchor : pos;

        // Global data always lives in the overworld, whichever level was clicked.
        ProfessorGlobalData data = ProfessorGlobalData.get(sl.getServer().overworld());
        data.setFactionTarget(anchor);
        // Clearing before adding leaves the new anchor as the only occupied village.
        data.clearOccupiedVillages();
        data.addOccupiedVillage(anchor);
        data.setFactionPhase(4);

        // Drop old home flags, then garrison the new anchor
        clearOldHomeTerritory(sl, anchor);
        ProfessorFlagHandler.garrisonHome(sl, anchor, prof.getUUID());

        // Only mobs in the clicked level that are tied to this professor's UUID are re-homed;
        // faction mobs in other levels keep their old home.
        for (Entity e : sl.getAllEntities()) {
            if (e instanceof ProfessorFactionMob m && e instanceof Mob mob) {
                if (mob.isAlive() && prof.getUUID().equals(m.getProfessorId())) {
                    m.setHomeVillage(anchor);
                }
            }
        }

        // Ends selection so the next right-click is an ordinary block interaction again.
        prof.stopBaseSelect();
        sp.sendSystemMessage(Component.translatable(
            ProfessorAffectionTier.lineKey(data.getAffection(),
                villageAnchor != null ? "professor.renribex.base.say"
                                      : "professor.renribex.base.say_wilderness",
                BASE_SET_LINE_COUNT, sl.random)
        ));
        // Cancelling stops the normal block interaction for this click.
        event.setCanceled(true);
    }

    private static final double BASE_VILLAGE_CHECK_RANGE = 64.0;
    /**
     * Passed to lineKey as the number of line variants to choose from at random.
     */
    private static final int BASE_SET_LINE_COUNT = 3;

    /** Removes HOME flags other than the new anchor and marks the flag data dirty. */
    private static void clearOldHomeTerritory(ServerLevel sl, BlockPos anchor) {
        ServerLevel overworld = sl.getServer().overworld();
        ProfessorFlagData fd = ProfessorFlagData.get(overworld);
        boolean removed = false;
        Iterator<Map.Entry<BlockPos, ProfessorFlagData.FlagEntry>> it
            = fd.getFlags().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, ProfessorFlagData.FlagEntry> en = it.next();
            // Only HOME-source flags are candidates; flags from other sources are left alone.
            if (en.getValue().source == FlagSource.HOME
                    && !en.getKey().equals(anchor)) {
                it.remove();
                removed = true;
            }
        }
        // Marks the data dirty only when a flag was actually removed, so the data is saved only
        // after a change.
        if (removed) fd.setDirty();
    }

    private static BlockPos findNearestVillager(ServerLevel sl, BlockPos pos) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (Villager v : sl.getEntitiesOfClass(Villager.class,
                new AABB(pos).inflate(BASE_VILLAGE_CHECK_RANGE), LivingEntity::isAlive)) {
            double d = v.blockPosition().distSqr(pos);
            // Distance is squared block distance; on a tie the first villager found is kept.
            // Returns null when none is found.
            if (d < bestDist) {
                bestDist = d;
                best = v.blockPosition();
            }
        }
        return best;
    }

    private static SmilingProfessorEntity findSelectingProfessor(ServerPlayer player) {
        for (ServerLevel sl : player.server.getAllLevels()) {
            for (Entity e : sl.getAllEntities()) {
                // Returns the first living professor that reports base selection for this player,
                // searching the levels in server order.
                if (e instanceof SmilingProfessorEntity p && p.isAlive() && p.isBaseSelectingFor(player)) {
                    return p;
                }
            }
        }
        return null;
    }
}
