/*
 * Registers the operator-only /orcday command for testing the orc calendar: it reports the
 * overworld's day, hive, horde and truce status, jumps the overworld's game time forward to a
 * chosen day, resets the time of day to morning, or ends an active truce. Every subcommand works
 * on the overworld, and the day is always game time divided by TICKS_PER_DAY, so status and jumps
 * agree on the count. Each handler returns 1 on success and 0 on failure as the command result.
 */
package com.renribex.event;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.renribex.world.OrcTruceData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "renribex")
public class OrcTimeCommands {

    /**
     * Ticks in one in-game day; game time 170,000 is day 7.
     */
    private static final long TICKS_PER_DAY = 24_000L;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Bare /orcday shows the status; the literal subcommands sit beside a long day argument,
        // so /orcday 30 jumps to day 30 leaving any truce untouched, while hive and horde jump and
        // end the truce.
        event.getDispatcher().register(
                Commands.literal("orcday")
                        .requires(src -> src.hasPermission(2))
                        
                        .executes(ctx -> status(ctx.getSource()))
                        
                        .then(Commands.literal("status")
                                .executes(ctx -> status(ctx.getSource())))
                        
                        .then(Commands.literal("hive")
                                .executes(ctx -> jump(ctx.getSource(), 7L, true)))
                        
                        .then(Commands.literal("horde")
                                .executes(ctx -> jumpForHorde(ctx.getSource(), 1))
                                .then(Commands.argument("ordinal", IntegerArgumentType.integer(1, 99))
                                        .executes(ctx -> jumpForHorde(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "ordinal")))))
                        
                        .then(Commands.literal("morning")
                                .executes(ctx -> morning(ctx.getSource())))
                        
                        .then(Commands.literal("truce")
                                .executes(ctx -> clearTruce(ctx.getSource())))
                        
                        .then(Commands.argument("day", LongArgumentType.longArg(1, 100_000))
                                .executes(ctx -> jump(ctx.getSource(),
                                        LongArgumentType.getLong(ctx, "day"), false)))
        );
    }

    private static int status(CommandSourceStack src) {
        MinecraftServer server = src.getServer();
        ServerLevel overworld = server.overworld();
        long gameTime = overworld.getGameTime();
        long worldDay = gameTime / TICKS_PER_DAY;
        src.sendSuccess(() -> Component.translatable("message.renribex.orcday.status.day",
                worldDay, gameTime), false);
        // The hive is reported ready from world day 7; before that the message counts the days
        // left.
        if (worldDay >= 7L) {
            src.sendSuccess(() -> Component.translatable("message.renribex.orcday.status.hive.ready", 8L), false);
        } else {
            src.sendSuccess(() -> Component.translatable("message.renribex.orcday.status.hive.wait",
                    7L - worldDay, 8L), false);
        }
        long remain = OrcHordeHandler.remainingTicks(overworld);
        // A negative remainder means no horde is running; an active one reports its remaining
        // ticks as seconds at 20 ticks each.
        if (remain >= 0) {
            int ordinal = OrcHordeHandler.currentOrdinal();
            src.sendSuccess(() -> Component.translatable("message.renribex.orcday.status.horde.active",
                    ordinal, remain / 20L), false);
        } else {
            // The idle message numbers the next horde as one past the count already triggered.
            src.sendSuccess(() -> Component.translatable("message.renribex.orcday.status.horde.idle",
                    OrcHordeHandler.triggeredCount(overworld) + 1L,
                    OrcHordeHandler.daysUntilNext(overworld),
                    OrcHordeHandler.triggeredCount(overworld)), false);
        }
        OrcTruceData truce = OrcTruceData.get(overworld);
        if (truce.isTruceActive()) {
            src.sendSuccess(() -> Component.translatable("message.renribex.orcday.status.truce.active",
                    truce.getTruceEndDay()), false);
        } else {
            src.sendSuccess(() -> Component.translatable("message.renribex.orcday.status.truce.none"), false);
        }
        return 1;
    }

    
    /**
     * Maps a horde ordinal to day ordinal × 14: ordinal 1 jumps to day 14, ordinal 3 to day 42.
     */
    private static int jumpForHorde(CommandSourceStack src, int ordinal) {
        return jump(src, ordinal * 14L, true);
    }

    private static int jump(CommandSourceStack src, long day, boolean clearTruce) {
        MinecraftServer server = src.getServer();
        ServerLevel overworld = server.overworld();
        long now = overworld.getGameTime();
        long fromDay = now / TICKS_PER_DAY;
        // Day 100,000 gives 2,400,000,000 ticks, beyond int range, hence long arithmetic.
        long target = day * TICKS_PER_DAY;
        // Only forward jumps are allowed: from game time 170,000 (day 7) a jump to day 7 targets
        // 168,000 and fails.
        if (target <= now) {
            src.sendFailure(Component.translatable("message.renribex.orcday.behind", day, fromDay));
            return 0;
        }
        
        // Game time can be written only through ServerLevelData; other level data makes the jump
        // fail before anything changes.
        if (!(overworld.getLevelData() instanceof ServerLevelData writable)) {
            src.sendFailure(Component.translatable("message.renribex.orcday.unsupported"));
            return 0;
        }
        if (clearTruce) {
            
            // The truce is ended using the target day, before the clock is moved.
            OrcTruceData.get(overworld).endTruceForTesting(day, overworld.getRandom(), server);
        }
        writable.setGameTime(target);
        // The truce is read after the clock moves so the warning reflects the state at the new
        // time.
        OrcTruceData truce = OrcTruceData.get(overworld);
        src.sendSuccess(() -> Component.translatable("message.renribex.orcday.jumped", fromDay, day), true);
        if (clearTruce) {
            src.sendSuccess(() -> Component.translatable("message.renribex.orcday.truce_cleared"), false);
        } else if (truce.isTruceActive()) {
            src.sendSuccess(() -> Component.translatable("message.renribex.orcday.truce_warn",
                    truce.getTruceEndDay()), false);
        }
        return 1;
    }
    private static int morning(CommandSourceStack src) {
        ServerLevel overworld = src.getServer().overworld();
        // Sets only the time of day; game time, and so the day count used by status and jump, is
        // unchanged.
        overworld.setDayTime(1_000L);
        src.sendSuccess(() -> Component.translatable("message.renribex.orcday.morning"), true);
        return 1;
    }

    private static int clearTruce(CommandSourceStack src) {
        MinecraftServer server = src.getServer();
        ServerLevel overworld = server.overworld();
        OrcTruceData truce = OrcTruceData.get(overworld);
        if (!truce.isTruceActive()) {
            src.sendFailure(Component.translatable("message.renribex.orcday.truce_absent"));
            return 0;
        }
        // The truce is ended as of the current world day, unlike the jump path which passes the
        // target day.
        long worldDay = overworld.getGameTime() / TICKS_PER_DAY;
        truce.endTruceForTesting(worldDay, overworld.getRandom(), server);
        src.sendSuccess(() -> Component.translatable("message.renribex.orcday.truce_done"), true);
        return 1;
    }
}
