package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.entity.ProfessorTalkEvent;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.StationData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;

/**
 * A player-consented crusade against a spore hivemind. When a hivemind is in
 * the overworld and the professor is idle, the professor invites the nearest
 * player in person — choice 0 consents, any other choice declines.
 *
 * <p>On "go": the professor's members and the professor gather at the
 * hivemind's position, and the player is carried alongside. Stationed members
 * are released from their stations for the duration.
 *
 * <p>The crusade is finished by the <em>death of the hivemind itself</em>:
 * its entity UUID is remembered on the professor, and the periodic check only
 * ends the crusade once no hivemind with that UUID remains. On finishing,
 * everyone returns home and the suspended stations are restored.
 */
@EventBusSubscriber(modid = "renribex")
public final class ProfessorCrusadeHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String TAG_CD = "renribex_crusade_cd";
    private static final String TAG_TARGET = "renribex_crusade_target";
    private static final String TAG_HOME = "renribex_crusade_home";
    private static final String TAG_SUSPENDED = "renribex_crusade_suspended";

    private static final long SCAN_INTERVAL = 600L;
    private static final long DECLINE_COOLDOWN = 12000L; // 10 min

    private static final boolean BRING_PLAYER = true;

    private ProfessorCrusadeHandler() {}

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        if (sl.dimension() != Level.OVERWORLD) return;
        if (sl.getGameTime() % SCAN_INTERVAL != 0L) return;

        SmilingProfessorEntity prof = findProfessor(sl);
        if (prof == null) return;
        net.minecraft.nbt.CompoundTag pd = prof.getPersistentData();

        if (pd.hasUUID(TAG_TARGET)) {
            checkFinished(prof, sl, pd);
            return;
        }

        if (sl.getGameTime() < pd.getLong(TAG_CD)) return;
        if (!com.renribex.compat.SporeCompat.isAvailable()) return;
        if (prof.isConversing() || prof.getTarget() != null || prof.isTravelling()
                || prof.isMindEvacActive()) return;

        net.minecraft.server.level.ServerPlayer player = nearestPlayer(sl, prof);
        if (player == null) return;
        // The hivemind nearest to that player, in the player's dimension.
        net.minecraft.world.entity.Entity target = nearestHivemind(player);
        if (target == null) return;

        pd.putUUID(TAG_TARGET, target.getUUID());
        // Arm the cooldown now, so the invitation can't be repeated before it
        // runs out.
        pd.putLong(TAG_CD, sl.getGameTime() + DECLINE_COOLDOWN);
        LOGGER.info("[Crusade] professor invites {} to hunt hivemind at ({}, {}, {})",
                player.getName().getString(),
                target.blockPosition().getX(),
                target.blockPosition().getY(),
                target.blockPosition().getZ());

        ProfessorTalkEvents.sendEventInPerson(prof, player, ProfessorTalkEvent.CRUSADE);
    }

    /** Handles the player's answer to the invitation: choice 0 = accept,
     *  any other choice = decline. */
    public static void onChoice(SmilingProfessorEntity prof, ServerPlayer player, int choice) {
        if (prof.level().isClientSide() || !(prof.level() instanceof ServerLevel sl)) return;
        net.minecraft.nbt.CompoundTag pd = prof.getPersistentData();

        if (choice != 0) {
            // Declined — re-arm the cooldown and drop the target.
            pd.putLong(TAG_CD, sl.getGameTime() + DECLINE_COOLDOWN);
            pd.remove(TAG_TARGET);
            player.sendSystemMessage(Component.translatable("message.renribex.crusade.declined"));
            LOGGER.info("[Crusade] {} declined, retry in {} ticks",
                    player.getName().getString(), DECLINE_COOLDOWN);
            return;
        }

        var target = pd.hasUUID(TAG_TARGET)
                ? sl.getEntity(pd.getUUID(TAG_TARGET)) : null;
        // The quoted hivemind may have died while the prompt was open; if
        // another is on the map by now, march on that one instead.
        if (target == null) target = nearestHivemind(player);
        if (target == null) {
            pd.remove(TAG_TARGET);
            player.sendSystemMessage(Component.translatable("message.renribex.crusade.gone"));
            return;
        }
        pd.putUUID(TAG_TARGET, target.getUUID());
        deploy(prof, sl, player, target);
    }

    private static void deploy(SmilingProfessorEntity prof, ServerLevel sl,
                               net.minecraft.server.level.ServerPlayer player,
                               net.minecraft.world.entity.Entity target) {
        net.minecraft.nbt.CompoundTag pd = prof.getPersistentData();
        net.minecraft.core.BlockPos dest = target.blockPosition();

        // Remember home BEFORE anyone moves, so the band can be recalled.
        net.minecraft.core.BlockPos home =
                com.renribex.world.ProfessorGlobalData.get(sl).getFactionTarget();
        pd.putLong(TAG_HOME, (home != null ? home : prof.blockPosition()).asLong());

        // Release this professor's stationed members for the duration of the
        // crusade; their stations are restored on return.
        suspendStations(prof, sl, pd);

        prof.moveMembersTo(sl, dest);
        prof.safeTeleportTo(sl, dest);
        if (BRING_PLAYER) {
            player.teleportTo(sl, prof.getX(), prof.getY(), prof.getZ(),
                    player.getYRot(), player.getXRot());
        }
        player.sendSystemMessage(Component.translatable("message.renribex.crusade.deployed"));
        LOGGER.info("[Crusade] deployed: professor + members -> ({}, {}, {})",
                dest.getX(), dest.getY(), dest.getZ());
    }

    /** Snapshots the band's live station entries (that belong to THIS
     *  professor), stores them in the professor's NBT, and releases them. */
    private static void suspendStations(SmilingProfessorEntity prof, ServerLevel sl,
                                        net.minecraft.nbt.CompoundTag pd) {
        StationData stations = StationData.of(sl);
        if (stations == null) return;
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (StationData.Entry e : stations.snapshot()) {
            net.minecraft.world.entity.Entity ent = sl.getEntity(e.mobId);
            if (!(ent instanceof com.renribex.entity.ProfessorFactionMob fm)
                    || !(ent instanceof net.minecraft.world.entity.Mob mob)
                    || !mob.isAlive()
                    || !prof.getUUID().equals(fm.getProfessorId())) {
                continue;
            }
            net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
            t.putUUID("Mob", e.mobId);
            t.putLong("Pos", e.pos.asLong());
            t.putBoolean("Detached", e.rosterDetached);
            list.add(t);
        }
        if (list.isEmpty()) return;
        for (int i = 0; i < list.size(); i++) {
            stations.release(list.getCompound(i).getUUID("Mob"));
        }
        pd.put(TAG_SUSPENDED, list);
        LOGGER.info("[Crusade] suspended {} stationed member(s) for the duration", list.size());
    }

    /** Re-registers the suspended stations from the stored list and warps
     *  each member still alive back to its station spot. */
    private static void restoreStations(ServerLevel sl, net.minecraft.nbt.CompoundTag pd) {
        if (!pd.contains(TAG_SUSPENDED)) return;
        StationData stations = StationData.of(sl);
        net.minecraft.nbt.ListTag list = pd.getList(TAG_SUSPENDED, 10);
        if (stations != null) {
            for (int i = 0; i < list.size(); i++) {
                net.minecraft.nbt.CompoundTag t = list.getCompound(i);
                if (!t.hasUUID("Mob") || !t.contains("Pos")) continue;
                java.util.UUID id = t.getUUID("Mob");
                net.minecraft.core.BlockPos pos =
                        net.minecraft.core.BlockPos.of(t.getLong("Pos"));
                stations.station(id, pos, t.getBoolean("Detached"));
                net.minecraft.world.entity.Entity ent = sl.getEntity(id);
                if (ent instanceof net.minecraft.world.entity.Mob mob && mob.isAlive()) {
                    mob.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                    mob.getNavigation().stop();
                }
            }
            LOGGER.info("[Crusade] restored {} stationed member(s)", list.size());
        }
        pd.remove(TAG_SUSPENDED);
    }

    /** Ends the crusade once the declared hivemind is gone: no hivemind with
     *  that UUID remains (or, without Spore support, no entity with it). */
    private static void checkFinished(SmilingProfessorEntity prof, ServerLevel sl,
                                      net.minecraft.nbt.CompoundTag pd) {
        java.util.UUID wanted = pd.getUUID(TAG_TARGET);
        if (com.renribex.compat.SporeCompat.isAvailable()) {
            for (net.minecraft.world.entity.Entity e
                    : com.renribex.compat.SporeCompat.hiveminds()) {
                if (wanted.equals(e.getUUID())) return;
            }
        } else if (sl.getEntity(wanted) != null) {
            return;
        }

        if (!pd.contains(TAG_HOME)) {
            // Invitation still pending: nobody left home, just drop it.
            pd.remove(TAG_TARGET);
            return;
        }
        returnHome(prof, sl, pd);
    }

    private static void returnHome(SmilingProfessorEntity prof, ServerLevel sl,
                                   net.minecraft.nbt.CompoundTag pd) {
        net.minecraft.core.BlockPos home = pd.contains(TAG_HOME)
                ? net.minecraft.core.BlockPos.of(pd.getLong(TAG_HOME))
                : com.renribex.world.ProfessorGlobalData.get(sl).getFactionTarget();
        if (home != null) {
            prof.moveMembersTo(sl, home);
            prof.safeTeleportTo(sl, home);
        }

        restoreStations(sl, pd);

        pd.remove(TAG_TARGET);
        pd.remove(TAG_HOME);
        LOGGER.info("[Crusade] finished, members returned to ({}, {}, {})",
                home == null ? 0 : home.getX(),
                home == null ? 0 : home.getY(),
                home == null ? 0 : home.getZ());
    }

    private static SmilingProfessorEntity findProfessor(ServerLevel sl) {
        for (net.minecraft.world.entity.Entity e : sl.getAllEntities()) {
            if (e instanceof SmilingProfessorEntity p && p.isAlive()) return p;
        }
        return null;
    }

    private static net.minecraft.server.level.ServerPlayer nearestPlayer(
            ServerLevel sl, SmilingProfessorEntity prof) {
        net.minecraft.server.level.ServerPlayer best = null;
        double bestSq = Double.MAX_VALUE;
        for (net.minecraft.server.level.ServerPlayer p
                : sl.getServer().getPlayerList().getPlayers()) {
            if (p.level() != sl || !p.isAlive()) continue;
            double d = p.distanceToSqr(prof);
            if (d < bestSq) { bestSq = d; best = p; }
        }
        return best;
    }

    private static net.minecraft.world.entity.Entity nearestHivemind(
            net.minecraft.server.level.ServerPlayer player) {
        java.util.List<net.minecraft.world.entity.Entity> all =
                new java.util.ArrayList<>(com.renribex.compat.SporeCompat.hiveminds());
        net.minecraft.world.entity.Entity best = null;
        double bestSq = Double.MAX_VALUE;
        for (net.minecraft.world.entity.Entity e : all) {
            if (e.level() != player.level()) continue;
            double d = e.distanceToSqr(player);
            if (d < bestSq) { bestSq = d; best = e; }
        }
        return best;
    }
}
