/*
 * Registers the /orcwave command for sources with permission level 2 and routes both of its forms
 * into executeWave. That method picks targets in a fixed order: an explicit player argument first,
 * then the executing entity if it is a server player, and otherwise every player on the server.
 * Each target gets an invasion wave and then a support attempt, both called with the same value
 * 13. A green success message follows, which is also broadcast to operators.
 */
package com.renribex.event;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /orcwave [player]} — spawns an invasion wave for the named player,
 * for the player who ran the command, or for every online player.
 */
@EventBusSubscriber(modid = "renribex")
public class ModCommands {

    /**
     * Translation key for the success message; its single argument is the target's name or the
     * literal text "all players".
     */
    private static final String SPAWN_MSG_KEY    = "message.renribex.orcwave.spawned";
    private static final String NO_PLAYER_MSG_KEY = "message.renribex.orcwave.no_player";

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare literal and the player argument node each have their own executes; the bare
        // form passes null, so executeWave skips the named-target branch and falls through to the
        // executor or all-players branches.
        event.getDispatcher().register(

            Commands.literal("orcwave")
                .requires(src -> src.hasPermission(2)) // OP level 2

                // ── /orcwave  (spawn for self) ───────────────────────────────
                .executes(ctx -> executeWave(ctx.getSource(), null))

                // ── /orcwave <player>  (spawn for named player) ──────────────
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> executeWave(
                        ctx.getSource(),
                        EntityArgument.getPlayer(ctx, "player")
                    ))
                )
        );
    }

    /**
     * Returns 1 when at least one wave was started, and 0 only when the all-players fallback finds
     * nobody online.
     */
    private static int executeWave(CommandSourceStack src, ServerPlayer targetPlayer) {
        Entity executor = src.getEntity();

        if (targetPlayer != null) {
            // Target a specific player
            PrimitiveRenriBexHandler.spawnInvasionWave(targetPlayer, 13);
            // The wave is spawned before the support call for each target, the same order used in
            // all three branches.
            ProfessorSupportHandler.maybeSendSupport(targetPlayer, 13);
            // The second argument, true, lets the message also be broadcast to other operators and
            // logged, not only shown to the sender.
            src.sendSuccess(
                () -> Component.translatable(SPAWN_MSG_KEY, targetPlayer.getName().getString())
                        .withStyle(ChatFormatting.GREEN),
                true
            );
            return 1;
        }

        // No target — target whoever ran the command
        if (executor instanceof ServerPlayer player) {
            PrimitiveRenriBexHandler.spawnInvasionWave(player, 13);
            ProfessorSupportHandler.maybeSendSupport(player, 13);
            src.sendSuccess(
                () -> Component.translatable(SPAWN_MSG_KEY, player.getName().getString())
                        .withStyle(ChatFormatting.GREEN),
                true
            );
            return 1;
        }

        // Command block or server console — fire for every online player
        List<ServerPlayer> players = src.getServer().getPlayerList().getPlayers();
        // An empty list means nothing ran, so the red message is not broadcast (false) and 0 is
        // returned.
        if (players.isEmpty()) {
            src.sendSuccess(
                () -> Component.translatable(NO_PLAYER_MSG_KEY).withStyle(ChatFormatting.RED),
                false
            );
            return 0;
        }
        for (ServerPlayer p : players) {
            PrimitiveRenriBexHandler.spawnInvasionWave(p, 13);
            ProfessorSupportHandler.maybeSendSupport(p, 13);
        }
        src.sendSuccess(
            () -> Component.translatable(SPAWN_MSG_KEY, "all players").withStyle(ChatFormatting.GREEN),
            true
        );
        return 1;
    }
}
