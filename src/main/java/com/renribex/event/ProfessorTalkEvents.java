package com.renribex.event;

import com.renribex.entity.ProfessorTalkEvent;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorEventTalkPacket;
import com.renribex.world.ProfessorGlobalData;

import java.util.EnumSet;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared helpers for the Professor's conversational events (greet / invite /
 * care / crusade): picks a random line per event, pairs it with its reply
 * choices, and handles the server-side follow-up of the chosen reply.
 */
public final class ProfessorTalkEvents {

    private ProfessorTalkEvents() {}

    /** Opens the dialogue for the player with the given line and reply choices. */
    public static void sendTalk(SmilingProfessorEntity prof, ServerPlayer player,
                                ProfessorTalkEvent event, String lineKey, String[] choiceKeys) {
        // Conversation state and the dialogue packet are server-only, so a client-side call does
        // nothing.
        if (prof.level().isClientSide) {
            return;
        }
        // The Professor is marked as conversing with this player before the client is told to open
        // the dialogue.
        prof.startConversing(player);
        ModNetwork.sendToPlayer(player,
                new ProfessorEventTalkPacket(prof.getId(), event, lineKey, choiceKeys));
    }

    /** The Professor teleports next to the player (if there is ground to stand on)
     *  and opens the dialogue for the event in person. */
    public static void sendEventInPerson(SmilingProfessorEntity prof, ServerPlayer player,
                                         ProfessorTalkEvent event) {
        // The pattern match also binds the ServerLevel that the ground search and teleport need.
        if (prof.level().isClientSide || !(prof.level() instanceof ServerLevel sl)) {
            return;
        }
        BlockPos ground = findGroundNear(sl, player.blockPosition());
        // With no standing spot within 3 blocks and 24 blocks down, he stays where he is and still
        // opens the dialogue from there.
        if (ground != null) {
            // The +0.5 puts him at the block centre. The Y is the first air block above the solid
            // floor.
            prof.teleportTo(sl, ground.getX() + 0.5, ground.getY(),
                    ground.getZ() + 0.5, EnumSet.noneOf(RelativeMovement.class),
                    prof.getYRot(), prof.getXRot());
        }
        // Key the dialogue to a line so the reply choices match the words said.
        String lineKey = randomLineKey(event, prof.getRandom());
        // The line is picked first so that choicesFor can return the replies that belong to it.
        sendTalk(prof, player, event, lineKey, choicesFor(lineKey));
    }

    /** Server-side follow-up for each choice button. */
    public static void onChoice(SmilingProfessorEntity prof, ServerPlayer player,
                                ProfessorTalkEvent event, int choice) {
        switch (event) {
            // Greet replies differ only in wording. Every index just ends the talk.
            case GREET -> prof.stopConversing();
            case INVITE -> {
                ServerLevel sl = (ServerLevel) prof.level();
                BlockPos outpost = ProfessorGlobalData.get(sl).getFactionTarget();
                // Only index 0 means "go". Any other value, including one out of range, counts as
                // declining.
                boolean go = (choice == 0);
                // Choice 0 takes the player to the outpost; either way the
                // Professor returns there himself.
                if (go && outpost != null) {
                    BlockPos g = findGround(sl, outpost);
                    // If no floor is found in the 24 blocks below the outpost, the player lands
                    // one block above the outpost position.
                    BlockPos tp = (g != null) ? g : outpost.above();
                    player.teleportTo(sl, tp.getX() + 0.5, tp.getY(), tp.getZ() + 0.5,
                            player.getYRot(), player.getXRot());
                    player.sendSystemMessage(Component.translatable(
                            "professor.renribex.command.visited").withStyle(ChatFormatting.GREEN));
                }
                // He goes home whatever the player chose. With no outpost set he stays put, but
                // the talk still ends.
                if (outpost != null) {
                    BlockPos g = findGround(sl, outpost);
                    BlockPos home = (g != null) ? g : outpost.above();
                    prof.teleportTo(sl, home.getX() + 0.5, home.getY(), home.getZ() + 0.5,
                            EnumSet.noneOf(RelativeMovement.class), prof.getYRot(), prof.getXRot());
                }
                prof.stopConversing();
            }
            case CARE -> {
                ServerLevel sl = (ServerLevel) prof.level();
                // Index 2 must stay the "take me home" entry in CARE_CHOICES.
                if (choice == 2) {
                    teleportPlayerHome(player, sl);  // 2 = take me home; any other care simply ends
                }
                prof.stopConversing();
                ProfessorCareHandler.leaveAfterCare(prof, sl);   // then he leaves
            }
            case CRUSADE -> {
                ProfessorCrusadeHandler.onChoice(prof, player, choice);
                prof.stopConversing();
            }
            default -> prof.stopConversing();
        }
    }

    /** Player's overworld respawn point, else the faction outpost, else stays put.
     *  Skips the move if the player is already home (< 12 blocks of it). */
    private static void teleportPlayerHome(ServerPlayer player, ServerLevel sl) {
        BlockPos dest = null;
        ServerLevel target = sl;
        BlockPos respawn = player.getRespawnPosition();
        // A respawn point in another dimension is ignored. An overworld one is searched and
        // reached in the overworld, wherever the Professor is.
        if (respawn != null && player.getRespawnDimension() == Level.OVERWORLD) {
            ServerLevel overworld = sl.getServer().overworld();
            dest = findGround(overworld, respawn);
            if (dest != null) {
                target = overworld;
            }
        }
        if (dest == null) {
            BlockPos outpost = ProfessorGlobalData.get(sl).getFactionTarget();
            if (outpost != null) {
                dest = findGround(sl, outpost);
            }
        }
        if (dest == null) {
            return;
        }
        // 144 is 12 squared, compared against the squared distance to the centre of the
        // destination block.
        if (player.level() == target
                && player.distanceToSqr(dest.getX() + 0.5, dest.getY() + 0.5, dest.getZ() + 0.5) < 144.0) {
            player.sendSystemMessage(Component.translatable("message.renribex.care.already_home")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return;
        }
        player.teleportTo(target, dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5,
                player.getYRot(), player.getXRot());
    }

    // ---- dialogue (3 lines each) ----
    private static final String[] GREET_LINES = {
            "professor.event.greet.line.1", "professor.event.greet.line.2",
            "professor.event.greet.line.3"
    };
    private static final String[] INVITE_LINES = {
            "professor.event.invite.line.1", "professor.event.invite.line.2",
            "professor.event.invite.line.3"
    };
    private static final String[] CARE_LINES = {
            "professor.event.care.line.1", "professor.event.care.line.2",
            "professor.event.care.line.3"
    };
    /**
     * The order is meaningful: onChoice treats index 2 as "take me home".
     */
    private static final String[] CARE_CHOICES = {
            "professor.event.care.choice.0", "professor.event.care.choice.1",
            "professor.event.care.choice.2"
    };
    private static final String[] CRUSADE_LINES = {
            "professor.event.crusade.line.1", "professor.event.crusade.line.2",
            "professor.event.crusade.line.3"
    };
    /**
     * The index chosen here is passed straight to ProfessorCrusadeHandler.onChoice.
     */
    private static final String[] CRUSADE_CHOICES = {
            "professor.event.crusade.choice.0", "professor.event.crusade.choice.1"
    };
    /**
     * Index 0 is "go to the outpost". This array also serves as the fallback for any unmapped line
     * key.
     */
    private static final String[] INVITE_CHOICES = {
            "professor.event.invite.choice.0", "professor.event.invite.choice.1"
    };

    /**
     * Reply choices keyed by line key, so each reply answers the exact thing
     * the Professor said. Unknown keys fall back to INVITE's choices.
     */
    private static final Map<String, String[]> LINE_CHOICES = Map.ofEntries(
            Map.entry("professor.event.greet.line.1",
                    new String[]{ "professor.event.greet.reply.know",
                            "professor.event.greet.reply.notlost" }),
            Map.entry("professor.event.greet.line.2",
                    new String[]{ "professor.event.greet.reply.hunt",
                            "professor.event.greet.reply.yourbusiness" }),
            Map.entry("professor.event.greet.line.3",
                    new String[]{ "professor.event.greet.reply.chat",
                            "professor.event.greet.reply.spare" }),
            Map.entry("professor.event.invite.line.1", INVITE_CHOICES),
            Map.entry("professor.event.invite.line.2", INVITE_CHOICES),
            Map.entry("professor.event.invite.line.3", INVITE_CHOICES),
            Map.entry("professor.event.care.line.1", CARE_CHOICES),
            Map.entry("professor.event.care.line.2", CARE_CHOICES),
            Map.entry("professor.event.care.line.3", CARE_CHOICES),
            Map.entry("professor.event.crusade.line.1", CRUSADE_CHOICES),
            Map.entry("professor.event.crusade.line.2", CRUSADE_CHOICES),
            Map.entry("professor.event.crusade.line.3", CRUSADE_CHOICES));

    /** Random line key for an event (uniform pick). */
    public static String randomLineKey(ProfessorTalkEvent event, RandomSource r) {
        return switch (event) {
            case GREET -> GREET_LINES[r.nextInt(GREET_LINES.length)];
            case INVITE -> INVITE_LINES[r.nextInt(INVITE_LINES.length)];
            case CARE -> CARE_LINES[r.nextInt(CARE_LINES.length)];
            case CRUSADE -> CRUSADE_LINES[r.nextInt(CRUSADE_LINES.length)];
            // Any other event gets "professor.event.<name>.body", which has no LINE_CHOICES entry,
            // so it is paired with INVITE_CHOICES.
            default -> "professor.event." + event.name + ".body";
        };
    }

    /** Replies keyed to that line (arrays shared); an unknown line gets
     *  INVITE's pair as a default. */
    public static String[] choicesFor(String lineKey) {
        // The returned arrays are the shared static ones, so callers must not modify them.
        String[] c = LINE_CHOICES.get(lineKey);
        return c != null ? c : INVITE_CHOICES;
    }

    /** The nearest solid, headroom-clear standing spot around the player (self,
     *  then outward rings up to 3 blocks). */
    private static BlockPos findGroundNear(ServerLevel level, BlockPos base) {
        // r = 0 checks only the player's own column. Each later r checks only the ring at
        // Chebyshev distance r, giving 1 + 8 + 16 + 24 = 49 columns in total.
        for (int r = 0; r <= 3; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // This skips inner cells that an earlier, smaller ring already covered.
                    if (r != 0 && Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    BlockPos g = findGround(level, base.offset(dx, 0, dz));
                    if (g != null) {
                        return g;
                    }
                }
            }
        }
        return findGround(level, base);
    }

    /**
     * Searches only downward, from the column's Y to Y-23. It needs an occluding non-air block
     * with two air blocks above it, and returns the lower air block (the feet position), or null.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos column) {
        int y = column.getY();
        for (int i = 0; i < 24; i++) {
            BlockPos check = new BlockPos(column.getX(), y - i, column.getZ());
            BlockState below = level.getBlockState(check);
            BlockState above = level.getBlockState(check.above());
            BlockState above2 = level.getBlockState(check.above(2));
            if (!below.isAir() && below.canOcclude() && above.isAir() && above2.isAir()) {
                return check.above();
            }
        }
        return null;
    }
}
