/*
 * Registers the operator-only /orchorde command tree and routes each subcommand to static methods
 * on OrcHordeHandler, or to OrcHordeData for a reset. Horde counters are always read from the
 * overworld level. Each handler replies with a translatable message. Each handler returns 1 when
 * it succeeds and 0 when it fails, which Brigadier passes on as the command result.
 */
package com.renribex.event;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.renribex.world.OrcHordeData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /orchorde} subcommands (operator-gated; permission level 2):
 *
 * <ul>
 *   <li>{@code /orchorde} — start the next horde ordinal immediately
 *   <li>{@code /orchorde <N>} — start ordinal N
 *   <li>{@code /orchorde status} — active horde state or next-horde countdown
 *   <li>{@code /orchorde stop} — force the active horde to a close
 *   <li>{@code /orchorde clear} — remove the horde's mobs
 *   <li>{@code /orchorde reset} — reset the saved horde data
 * </ul>
 */
@EventBusSubscriber(modid = "renribex")
public class OrcHordeCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare command passes -1 as a marker for "next ordinal". The numeric argument only
        // accepts ordinals from 1 to 99, so an explicit ordinal is always positive.
        event.getDispatcher().register(
                Commands.literal("orchorde")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> start(ctx.getSource(), -1))
                        .then(Commands.literal("status").executes(ctx -> status(ctx.getSource())))
                        .then(Commands.literal("stop").executes(ctx -> stop(ctx.getSource())))
                        .then(Commands.literal("clear").executes(ctx -> clear(ctx.getSource())))
                        .then(Commands.literal("reset").executes(ctx -> reset(ctx.getSource())))
                        .then(Commands.argument("ordinal", IntegerArgumentType.integer(1, 99))
                                .executes(ctx -> start(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "ordinal"))))
        );
    }

    private static int start(CommandSourceStack src, int ordinal) {
        MinecraftServer server = src.getServer();
        ServerLevel overworld = server.overworld();
        // An already running horde blocks a new start, and the failure message names the running
        // horde's ordinal.
        if (OrcHordeHandler.isActive()) {
            src.sendFailure(Component.translatable(
                    "message.renribex.orchorde.busy", OrcHordeHandler.currentOrdinal()));
            return 0;
        }
        // No explicit ordinal => the one after the triggered count.
        int n = ordinal > 0 ? ordinal : (int) (OrcHordeHandler.triggeredCount(overworld) + 1L);
        // If forceStart refuses, the same busy message is shown, this time with the ordinal that
        // was requested.
        if (!OrcHordeHandler.forceStart(server, n)) {
            src.sendFailure(Component.translatable("message.renribex.orchorde.busy", n));
            return 0;
        }
        // The ratio is shown as a whole percentage, for example 0.375 becomes "38". The true flag
        // also lets the success message be relayed to other operators.
        src.sendSuccess(() -> Component.translatable(
                "message.renribex.orchorde.started",
                n, String.format("%.0f", OrcHordeHandler.primitiveRatio(n) * 100.0)), true);
        return 1;
    }

    private static int status(CommandSourceStack src) {
        ServerLevel overworld = src.getServer().overworld();
        long remain = OrcHordeHandler.remainingTicks(overworld);
        // A negative remaining tick count is read as "no active horde", so the idle message shows
        // the triggered count and the days until the next horde.
        if (remain < 0) {
            src.sendSuccess(() -> Component.translatable(
                    "message.renribex.orchorde.status.idle",
                    OrcHordeHandler.triggeredCount(overworld),
                    OrcHordeHandler.daysUntilNext(overworld)), false);
        } else {
            int n = OrcHordeHandler.currentOrdinal();
            // remain / 20 turns ticks into seconds at 20 ticks per second with truncation, so 1210
            // ticks shows as 60.
            src.sendSuccess(() -> Component.translatable(
                    "message.renribex.orchorde.status.active",
                    n, remain / 20L,
                    String.format("%.0f", OrcHordeHandler.primitiveRatio(n) * 100.0),
                    OrcHordeHandler.triggeredCount(overworld)), false);
        }
        // Both status branches count as success.
        return 1;
    }

    private static int stop(CommandSourceStack src) {
        // forceStop returning false is reported as there being no active horde to stop.
        if (!OrcHordeHandler.forceStop(src.getServer())) {
            src.sendFailure(Component.translatable("message.renribex.orchorde.idle"));
            return 0;
        }
        src.sendSuccess(() -> Component.translatable("message.renribex.orchorde.stopped"), true);
        return 1;
    }

    private static int clear(CommandSourceStack src) {
        // Clearing always succeeds and reports how many mobs were removed, which may be zero.
        int removed = OrcHordeHandler.forceClearMobs(src.getServer());
        src.sendSuccess(() -> Component.translatable(
                "message.renribex.orchorde.cleared", removed), true);
        return 1;
    }

    private static int reset(CommandSourceStack src) {
        ServerLevel overworld = src.getServer().overworld();
        // The saved horde data is reset on the overworld instance, the same level every other
        // subcommand reads.
        OrcHordeData.get(overworld).resetForTesting();
        src.sendSuccess(() -> Component.translatable("message.renribex.orchorde.reset"), true);
        return 1;
    }
}
