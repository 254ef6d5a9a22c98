package com.renribex.event;

import com.renribex.entity.ProfessorFactionGoals;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.ProfessorGlobalData;
import com.renribex.world.RecruitData;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Maintains recruits: frees the one that dies, keeps loaded recruits on their
 * follow leash, and when a recruitment expires either makes it permanent (while
 * the Professor is following the owner) or releases the unit and sends it back
 * to the Professor.
 */
@EventBusSubscriber(modid = "renribex")
public final class RecruitHandler {

    private RecruitHandler() {}

    /** Ticks between recruit checks (once a second). */
    private static final int CHECK_INTERVAL = 20;

    /** How many generic "leave" lines exist: message.renribex.recruit.leave.1..N.
     *  One is picked at random when a unit heads back. */
    private static final int LEAVE_LINES = 10;

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only the server level holds recruit data. of() may yield null, so that case is checked
        // below.
        if (!(event.getEntity().level() instanceof ServerLevel sl)) return;
        RecruitData d = RecruitData.of(sl);
        // Releasing on death keeps the tick loop from later acting on a dead unit.
        if (d != null && d.isRecruited(event.getEntity().getUUID())) d.release(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer srv = event.getServer();
        // Because of the modulo on the server tick count, the body runs once every 20 ticks.
        if (srv == null || srv.getTickCount() % CHECK_INTERVAL != 0) return;
        ServerLevel ow = srv.overworld();
        // All recruit records live on the overworld, wherever the unit itself is.
        RecruitData data = RecruitData.get(ow);
        List<RecruitData.Entry> all = data.snapshot();
        if (all.isEmpty()) return;
        long now = ow.getGameTime();
        for (RecruitData.Entry e : all) {
            // Expiry is measured in overworld game time and is inclusive of the exact tick.
            boolean expired = now >= e.expireGameTime;
            Entity found = findEntity(srv, e.mobId);
            // An unloaded or dead unit keeps its entry until expiry. A unit that reloads before
            // then is still recruited.
            if (!(found instanceof Mob mob) || !mob.isAlive()) {
                if (expired) data.release(e.mobId);            // dead/unloaded - just clear it
                continue;
            }
            // The leash is enforced on every check, including the one where the unit expires.
            ProfessorFactionGoals.enforceFollowLeash(mob);
            if (!expired) continue;
            // While the Professor is following the owner, an expired unit may stay on permanently.
            if (isProfessorFollowing(srv, e.ownerId) && data.makePermanent(e.mobId)) {
                ServerPlayer keepOwner = srv.getPlayerList().getPlayer(e.ownerId);
                if (keepOwner != null) {
                    keepOwner.sendSystemMessage(Component.translatable("message.renribex.recruit.permanent_keep"));
                }
                continue;
            }
            // The owner still gets a leave line even when the Professor isn't loaded and the unit
            // stays where it is.
            data.release(e.mobId);                              // step down from duty and head back
            returnToProfessor(srv, mob, e.ownerId);
        }
    }

    /** True when the Professor is following this player. */
    public static boolean isProfessorFollowing(MinecraftServer srv, UUID playerId) {
        if (srv == null || playerId == null) return false;
        SmilingProfessorEntity prof = professorOf(srv);
        return prof != null && prof.isFollowingPlayer(playerId);
    }

    /** The persistent Professor, if he's loaded and alive (else null). */
    private static SmilingProfessorEntity professorOf(MinecraftServer srv) {
        UUID id = ProfessorGlobalData.get(srv.overworld()).getProfessorId();
        if (id == null) return null;
        Entity e = findEntity(srv, id);
        // A dead Professor entity counts as absent.
        return (e instanceof SmilingProfessorEntity p && p.isAlive()) ? p : null;
    }

    /** A unit whose recruitment has run its course teleports next to the Professor
     *  (if he is loaded), and the owner gets a random leave line. */
    private static void returnToProfessor(MinecraftServer srv, Mob mob, UUID ownerId) {
        SmilingProfessorEntity prof = professorOf(srv);
        if (prof != null) {
            ProfessorFactionGoals.teleportNear(mob, prof);
        }
        ServerPlayer owner = srv.getPlayerList().getPlayer(ownerId);
        if (owner != null) {
            owner.sendSystemMessage(Component.translatable("message.renribex.recruit.leave."
                    + (1 + mob.getRandom().nextInt(LEAVE_LINES))));
        }
    }

    private static Entity findEntity(MinecraftServer srv, UUID id) {
        // Only loaded entities are found. The first level containing the UUID wins.
        for (ServerLevel lvl : srv.getAllLevels()) {
            Entity e = lvl.getEntity(id);
            if (e != null) return e;
        }
        return null;
    }
}
