package com.renribex.event;

import com.renribex.entity.PlayerAlly;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.ProfessorTalkEvent;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.ProfessorGlobalData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Server-side scanner: every CHECK_INTERVAL, once the farewell is done and a
 * faction target exists, each overworld player with no Smiling Professor
 * within NEARBY_DIST and no hostile mob within COMBAT_CHECK_RADIUS who has not
 * talked to the Professor for INVITE_INTERVAL is sent an invite. A per-player
 * cooldown keeps invites at most one per INVITE_INTERVAL.
 *
 * Player state lives in the player's persistent data: TAG_LAST_TALK holds the
 * last talk time (stamped on first check if missing) and TAG_INVITE_CD holds
 * the time before which no new invite is sent.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorInviteHandler {
    public static final String TAG_LAST_TALK          = "professor_last_talk";
    private static final String TAG_INVITE_CD          = "professor_invite_cd";

    private static final long   INVITE_INTERVAL        = 144_000L;          // 2h
    private static final long   CHECK_INTERVAL         = 400L;              // 20s
    private static final double NEARBY_DIST            = 64.0;
    private static final double COMBAT_CHECK_RADIUS    = 24.0;

    private ProfessorInviteHandler() {}

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Level ticks fire once per loaded dimension, so only the overworld tick drives invites
        // and each check runs once per interval.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (serverLevel.dimension() != Level.OVERWORLD) return;

        long gameTime = serverLevel.getGameTime();
        // Checks run only on multiples of 400 ticks, so an invite can arrive up to 400 ticks after
        // a player becomes eligible.
        if (gameTime % CHECK_INTERVAL != 0L) return;

        ProfessorGlobalData fd = ProfessorGlobalData.get(serverLevel);
        if (!fd.isFarewellDone()) return;
        if (fd.getFactionTarget() == null) return;

        for (ServerPlayer player : serverLevel.getServer().getPlayerList().getPlayers()) {
            checkPlayer(serverLevel, player, gameTime);
        }
    }

    private static void checkPlayer(ServerLevel serverLevel, ServerPlayer player, long gameTime) {
        // The player list covers every dimension, so players outside the overworld are skipped
        // here.
        if (player.level().dimension() != Level.OVERWORLD) return;

        // A Smiling Professor is already near the player.
        if (!serverLevel.getEntitiesOfClass(
                SmilingProfessorEntity.class,
                player.getBoundingBox().inflate(NEARBY_DIST)).isEmpty()) return;

        // The Professor check runs before the stamp, so a new player standing near a Professor is
        // not stamped until they leave that range.
        CompoundTag tag = player.getPersistentData();
        if (!tag.contains(TAG_LAST_TALK)) {
            tag.putLong(TAG_LAST_TALK, gameTime);   // fresh player (or imported save): stamp and defer
            return;
        }

        long lastTalk = tag.getLong(TAG_LAST_TALK);
        // A missing cooldown tag counts as 0, which never blocks because game time is not
        // negative.
        long cd = tag.contains(TAG_INVITE_CD) ? tag.getLong(TAG_INVITE_CD) : 0L;
        if (gameTime - lastTalk < INVITE_INTERVAL) return;   // talked to the Professor recently
        if (gameTime < cd) return;                           // invite cooldown still running

        if (hasHostileNear(serverLevel, player)) return;

        // The cooldown is set before the Professor lookup. If no living Professor exists, the
        // invite is skipped and the next attempt waits a full INVITE_INTERVAL.
        tag.putLong(TAG_INVITE_CD, gameTime + INVITE_INTERVAL);
        SmilingProfessorEntity source = findProfessor(serverLevel);
        if (source != null) {
            ProfessorTalkEvents.sendEventInPerson(source, player, ProfessorTalkEvent.INVITE);
        }
    }

    /** First living Professor, used as the event source for the message. */
    private static SmilingProfessorEntity findProfessor(ServerLevel overworld) {
        // This scans every overworld entity, so the Professor returned may be far away. By this
        // point none is within NEARBY_DIST of the player.
        for (Entity e : overworld.getAllEntities()) {
            if (e instanceof SmilingProfessorEntity p && p.isAlive()) return p;
        }
        return null;
    }

    /** Any living monster nearby other than Professor faction mobs and player allies. */
    private static boolean hasHostileNear(ServerLevel serverLevel, ServerPlayer player) {
        // The search area is a box, not a sphere, so hostiles near its corners count even past 24
        // blocks in a straight line.
        for (Monster m : serverLevel.getEntitiesOfClass(
                Monster.class,
                player.getBoundingBox().inflate(COMBAT_CHECK_RADIUS))) {
            if (!m.isAlive()) continue;
            if (m instanceof ProfessorFactionMob) continue;
            if (m instanceof PlayerAlly) continue;
            return true;
        }
        return false;
    }
}
