/*
 * Registers the summonprofessor and professor command trees and routes each literal to a static
 * handler that returns 1 on success and 0 on refusal. Every handler reads shared state from the
 * overworld: the global professor data (skill kills, faction target) and the first living
 * professor found by scanning overworld entities. Handlers that act on the caller's body or speak
 * to them require a ServerPlayer source, while the skill subcommands accept any source. Skill set
 * writes the kill count first and then re-syncs a live professor, so the entity reads the new
 * value.
 */
package com.renribex.event;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.renribex.entity.ProfessorTalkEvent;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.ProfessorGlobalData;
import com.renribex.world.ProfessorSkillProgress;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /summonprofessor} and {@code /professor <visit|talk|invite|skill>}
 * commands, server-side. Skill changes are written to the global data and
 * pushed to a live professor via {@link SmilingProfessorEntity#syncFromGlobalData}.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("summonprofessor")
                .executes(ctx -> summonProfessor(ctx.getSource())));

        // A bare talk defaults to GREET, and invite is reachable both at top level and under talk
        // with the same handler. The level argument is bounded by Brigadier to 0..maxLevel, so
        // out-of-range input is rejected before skillSet runs.
        event.getDispatcher().register(Commands.literal("professor")
                .then(Commands.literal("visit")
                        .executes(ctx -> visitProfessor(ctx.getSource())))
                .then(Commands.literal("invite")
                        .executes(ctx -> profTalk(ctx.getSource(), ProfessorTalkEvent.INVITE)))
                .then(Commands.literal("talk")
                        .executes(ctx -> profTalk(ctx.getSource(), ProfessorTalkEvent.GREET))
                        .then(Commands.literal("greet")
                                .executes(ctx -> profTalk(ctx.getSource(), ProfessorTalkEvent.GREET)))
                        .then(Commands.literal("invite")
                                .executes(ctx -> profTalk(ctx.getSource(), ProfessorTalkEvent.INVITE))))
                .then(Commands.literal("skill")
                        .executes(ctx -> skillShow(ctx.getSource()))
                        .then(Commands.argument("level", IntegerArgumentType.integer(0,
                                ProfessorSkillProgress.maxLevel()))
                                .executes(ctx -> skillSet(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "level")))))
        );
    }

    /** Reports the recorded skill kills, the resulting level and its damage multiplier. */
    private static int skillShow(CommandSourceStack src) {
        // Skill data lives on the overworld whatever dimension the caller is in.
        ServerLevel overworld = src.getServer().overworld();
        int kills = ProfessorGlobalData.get(overworld).getSkillKills();
        int level = ProfessorSkillProgress.levelOf(kills);
        // Locale.ROOT keeps the decimal point as a dot on any server locale, so a multiplier of
        // 1.5 is shown as "1.50".
        String mult = String.format(Locale.ROOT, "%.2f",
                ProfessorSkillProgress.damageMultiplier(level));
        src.sendSuccess(() -> Component.translatable(
                "professor.renribex.command.skill.show",
                kills, level, mult), false);
        return 1;
    }

    /** Sets the skill kills to the milestone of {@code level} and live-syncs
     *  the spawned professor. */
    private static int skillSet(CommandSourceStack src, int level) {
        ServerLevel overworld = src.getServer().overworld();
        ProfessorGlobalData data = ProfessorGlobalData.get(overworld);
        // Repeats the argument's 0..maxLevel bound so the MILESTONES index below stays valid for
        // any caller.
        int clamped = Math.max(0, Math.min(level, ProfessorSkillProgress.maxLevel()));
        // Level n maps to the kill count at MILESTONES[n-1]. For example, level 3 stores
        // MILESTONES[2], and level 0 stores 0 kills.
        int kills = clamped == 0 ? 0 : ProfessorSkillProgress.MILESTONES[clamped - 1];
        data.setSkillKills(kills);
        SmilingProfessorEntity prof = findProfessor(overworld);
        // With no living professor in the overworld, only the saved data changes.
        if (prof != null) {
            prof.syncFromGlobalData(overworld);
        }
        src.sendSuccess(() -> Component.translatable(
                "professor.renribex.command.skill.set", clamped, kills), false);
        return 1;
    }

    private static int summonProfessor(CommandSourceStack src) {
        // Non-player sources, such as the server console, get a red message and result 0.
        if (!(src.getEntity() instanceof ServerPlayer player)) {
            src.sendSuccess(() -> Component.translatable("message.renribex.cmd.player_only")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        // Only the overworld is searched, so a professor in another dimension counts as not found.
        SmilingProfessorEntity prof = findProfessor(src.getServer().overworld());
        if (prof == null) {
            src.sendSuccess(() -> Component.translatable("professor.renribex.command.not_found"), false);
            return 0;
        }
        // The professor always comes from the overworld, so this effectively requires the player
        // to stand in the overworld.
        if (player.level().dimension() != prof.level().dimension()) {
            src.sendSuccess(() -> Component.translatable("professor.renribex.command.wrong_dimension"), false);
            return 0;
        }
        if (prof.summonToPlayer(player)) {
            src.sendSuccess(() -> Component.translatable("professor.renribex.command.summoned"), false);
            return 1;
        }
        // A refusal from summonToPlayer is reported with the same not-found message as a missing
        // professor.
        src.sendSuccess(() -> Component.translatable("professor.renribex.command.not_found"), false);
        return 0;
    }

    private static int visitProfessor(CommandSourceStack src) {
        if (!(src.getEntity() instanceof ServerPlayer player)) {
            src.sendSuccess(() -> Component.translatable("message.renribex.cmd.player_only")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        MinecraftServer server = src.getServer();
        ServerLevel overworld = server.overworld();
        BlockPos target = ProfessorGlobalData.get(overworld).getFactionTarget();
        // A null faction target means no home spot is recorded, so there is nowhere to go.
        if (target == null) {
            src.sendSuccess(() -> Component.translatable("professor.renribex.command.visit_none")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        BlockPos ground = findGround(overworld, target);
        // If no standable spot exists within the scan, the player lands on the block above the
        // target itself.
        BlockPos tp = ground != null ? ground : target.above();
        // Adding 0.5 centres the player on the block, and the player's current facing is kept.
        player.teleportTo(overworld, tp.getX() + 0.5, tp.getY(), tp.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        src.sendSuccess(() -> Component.translatable("professor.renribex.command.visited")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int profTalk(CommandSourceStack src, ProfessorTalkEvent event) {
        if (!(src.getEntity() instanceof ServerPlayer player)) {
            src.sendSuccess(() -> Component.translatable("message.renribex.cmd.player_only")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        // The invite needs a faction target, and it is checked before the professor search, so a
        // missing target is reported first.
        if (event == ProfessorTalkEvent.INVITE) {
            ProfessorGlobalData data = ProfessorGlobalData.get(src.getServer().overworld());
            if (data.getFactionTarget() == null) {
                src.sendSuccess(() -> Component.translatable("professor.renribex.command.visit_none")
                        .withStyle(ChatFormatting.RED), false);
                return 0;
            }
        }
        SmilingProfessorEntity prof = findProfessor(src.getServer().overworld());
        if (prof == null) {
            src.sendSuccess(() -> Component.translatable("professor.renribex.command.not_found"), false);
            return 0;
        }
        // No chat feedback is sent from here; result 1 only means the event was handed off.
        ProfessorTalkEvents.sendEventInPerson(prof, player, event);
        return 1;
    }

    private static SmilingProfessorEntity findProfessor(ServerLevel overworld) {
        for (Entity e : overworld.getAllEntities()) {
            // The first living professor in iteration order wins, and only loaded entities are
            // seen.
            if (e instanceof SmilingProfessorEntity p && p.isAlive()) {
                return p;
            }
        }
        return null;
    }

    /** Standable spot in the column: a solid floor with two blocks of air
     *  above it (the player's feet + head). Scans up to 24 blocks down from
     *  the column's Y; returns null if none is found. */
    private static BlockPos findGround(ServerLevel level, BlockPos column) {
        // The scan starts at the column's own Y and steps down through 24 positions. For example,
        // with Y=70 it checks floors 70 down to 47; a solid floor at 64 with air at 65 and 66
        // returns 65.
        int y = column.getY();
        for (int i = 0; i < 24; i++) {
            BlockPos check = new BlockPos(column.getX(), y - i, column.getZ());
            BlockState below = level.getBlockState(check);
            BlockState above = level.getBlockState(check.above());
            BlockState above2 = level.getBlockState(check.above(2));
            // canOcclude rejects non-occluding blocks as floors, and both blocks above must be
            // air, not just non-solid.
            if (!below.isAir() && below.canOcclude() && above.isAir() && above2.isAir()) {
                return check.above();
            }
        }
        return null;
    }
}
