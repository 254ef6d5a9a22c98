package com.renribex.event;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.renribex.ModEntities;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.world.ProfessorFlagData;
import com.renribex.world.ProfessorGlobalData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Roaming squads of Professor Vindicators and Pillagers that march across the
 * overworld. A periodic spawn check rolls for a small squad (2-3 units, mostly
 * Pillagers + occasional Vindicator) near a surface player, heading to a random
 * flag / faction target / occupied village, with a hard per-game-day budget
 * (MAX_PER_DAY). Marching units tag their destination and an anchor entity UUID
 * in persistent data and periodically re-issue a pathfind to a movement target
 * placed ahead of the anchor toward the destination. Units greet nearby players,
 * linger for LINGER_TICKS on arrival and then despawn, or despawn after
 * MARCH_TIMEOUT.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorMarchHandler {
    // Spawn exclusion radius around flags, the faction target and occupied villages.
    private static final double FLAG_EXCLUDE       = 32.0;
    // Roll interval: 400t = 20s. TRIGGER_CHANCE is per roll; the daily budget caps the total.
    private static final long   ROLL_INTERVAL      = 400L;
    private static final double TRIGGER_CHANCE     = 0.10;
    private static final int    MAX_PER_DAY        = 5;
    private static final double SPAWN_MIN_DIST     = 24.0;
    private static final double SPAWN_MAX_DIST     = 48.0;

    // March: slow speed. ARRIVE_DIST is large enough the unit
    // stops short of the destination instead of trying to step onto it.
    private static final double MARCH_SPEED        = 0.35;
    private static final double ARRIVE_DIST        = 16.0;
    // Linger briefly, then despawn. 240t = 12s.
    private static final int    LINGER_TICKS       = 240;
    private static final long   MARCH_TIMEOUT      = 24_000L;  // hard cap ~20 min since spawn

    // Greet: on meeting a player mid-march, a unit greets that player (local 1-line), halting briefly, then continues.
    private static final double GREET_DIST         = 6.0;
    private static final long   GREET_COOLDOWN      = 1_200L;
    private static final int     GREET_STOP_TICKS    = 40;

    private static final String TAG_MARCH          = "renribex_marching";
    private static final String TAG_DEST           = "renribex_march_dest";
    private static final String TAG_ANCHOR         = "renribex_march_anchor";
    private static final String TAG_SPAWN_TIME     = "renribex_march_spawn";
    private static final String TAG_LINGER_UNTIL   = "renribex_march_linger_until";
    private static final String TAG_GREET          = "renribex_march_greet";
    private static final String TAG_GREET_STOP     = "renribex_march_greet_stop";

    /** Every 100 ticks manage marching units; every ROLL_INTERVAL roll for a new squad. */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (serverLevel.dimension() != Level.OVERWORLD) return;

        long gameTime = serverLevel.getGameTime();
        // ROLL_INTERVAL must stay a multiple of 100 because this gate runs first. With 400, the
        // roll runs on every fourth management pass.
        if (gameTime % 100L != 0L) return;   // march management at 5s cadence

        manageMarching(serverLevel, gameTime);

        if (gameTime % ROLL_INTERVAL != 0L) return;   // squad spawn roll: ROLL_INTERVAL (20s)
        trySpawnMarch(serverLevel, gameTime);
    }

    /**
     * Debug: /marchtest [count] spawns count squads 10-24 blocks from the
     * executing player, marching to a picked destination.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Needs permission level 2. The count argument is limited to 1-10, and omitting it spawns
        // one squad.
        event.getDispatcher().register(
                Commands.literal("marchtest")
                        .requires(s -> s.hasPermission(2))
                        .executes(ctx -> spawnTestMarch(ctx.getSource(), 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 10))
                                .executes(ctx -> spawnTestMarch(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "count")))));
    }

    private static int spawnTestMarch(CommandSourceStack src, int count) {
        if (!(src.getEntity() instanceof ServerPlayer player)) {
            src.sendSuccess(() -> Component.translatable("message.renribex.cmd.player_only")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        if (!(player.level() instanceof ServerLevel serverLevel)
                || serverLevel.dimension() != Level.OVERWORLD) {
            src.sendSuccess(() -> Component.translatable("message.renribex.march.overworld_only")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        // Every squad from one command shares this single destination.
        BlockPos dest = pickDestination(serverLevel);
        if (dest == null) {
            src.sendSuccess(() -> Component.translatable("message.renribex.march.no_destination")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        long gameTime = serverLevel.getGameTime();
        for (int i = 0; i < count; i++) {
            spawnSquad(serverLevel, player, dest, gameTime, 10.0, 24.0);
        }
        BlockPos d = dest;
        src.sendSuccess(() -> Component.translatable("message.renribex.march.forced",
                count, d.getX(), d.getY(), d.getZ()).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /** March AI: greet, linger on arrival, discard on timeout, otherwise anchor-drag pathfind. */
    private static void manageMarching(ServerLevel serverLevel, long gameTime) {
        // Units are discarded in the loop, so it walks a copy of the level's entities.
        List<Entity> all = new ArrayList<>();
        serverLevel.getAllEntities().forEach(all::add);
        for (Entity entity : all) {
            if (!(entity instanceof Mob mob)) continue;
            if (!(entity instanceof ProfessorFactionMob)) continue;
            CompoundTag tag = mob.getPersistentData();
            if (!tag.getBoolean(TAG_MARCH)) continue;
            // A unit with a living target skips all march handling, including timeout and arrival,
            // until the fight ends.
            if (mob.getTarget() != null && mob.getTarget().isAlive()) continue;   // fighting

            // LINGER: hold position near the destination, despawn after LINGER_TICKS.
            long lingerUntil = tag.getLong(TAG_LINGER_UNTIL);
            // 0 means not lingering. The tag is written as 0 at spawn, and a missing tag also
            // reads as 0.
            if (lingerUntil > 0L) {
                if (gameTime >= lingerUntil) {
                    mob.discard();   // linger done
                    continue;
                }
                mob.getNavigation().stop();
                continue;
            }

            BlockPos dest = BlockPos.of(tag.getLong(TAG_DEST));

            // GREET: on meeting a player mid-march, the unit says a local 1-line, halting briefly then moving.
            Player near = serverLevel.getNearestPlayer(mob, GREET_DIST);
            // A zero or missing greet stamp allows the first greet once game time reaches
            // GREET_COOLDOWN, which is 1200 ticks or one minute.
            if (near != null && gameTime - tag.getLong(TAG_GREET) >= GREET_COOLDOWN) {
                tag.putLong(TAG_GREET, gameTime);
                tag.putLong(TAG_GREET_STOP, gameTime + GREET_STOP_TICKS);
                mob.getNavigation().stop();
                mob.lookAt(near, 40.0F, 40.0F);
                near.sendSystemMessage(Component.translatable(
                        "message.renribex.march.greet." + serverLevel.random.nextInt(5)));
                // Nearby marchers share the greet cooldown so the squad doesn't greet all at once.
                for (Entity other : serverLevel.getAllEntities()) {
                    // This matches any marching mob within 12 blocks, including the greeting unit
                    // itself.
                    if (other instanceof Mob om && om.getPersistentData().getBoolean(TAG_MARCH)
                            && om.distanceToSqr(mob) < 144.0) {   // (12m)^2
                        om.getPersistentData().putLong(TAG_GREET, gameTime);
                    }
                }
                continue;
            }
            if (gameTime < tag.getLong(TAG_GREET_STOP)) { mob.getNavigation().stop(); continue; }

            // The timeout is measured from spawn: 24000 ticks, which is 20 minutes at 20 ticks per
            // second. Lingering units are handled above, so they end by linger, not by timeout.
            if (gameTime - tag.getLong(TAG_SPAWN_TIME) > MARCH_TIMEOUT) {
                mob.discard();
                continue;
            }
            double dist = mob.distanceToSqr(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5);
            // Distances are compared squared, so 16 blocks means 256. The vertical difference is
            // included.
            if (dist < ARRIVE_DIST * ARRIVE_DIST) {
                // Arrival starts the linger, and later passes hold the unit still until
                // LINGER_TICKS, 12 seconds, have passed.
                tag.putLong(TAG_LINGER_UNTIL, gameTime + LINGER_TICKS);
                mob.getNavigation().stop();
                continue;
            }
            // Still marching: refresh the pathfind (every 100t from onLevelTick).
            marchToward(serverLevel, mob, dest, tag);
        }
    }

    private static void marchToward(ServerLevel serverLevel, Mob mob, BlockPos dest, CompoundTag tag) {
        // Anchor-drag: the movement target lies up to 32 blocks from the anchor entity (the squad's first unit)
        // toward dest, so the whole squad heads for the same point. Without a live anchor the mob's own position is used.
        double anchorX = mob.getX(), anchorZ = mob.getZ();
        // Every unit, the anchor included, carries the anchor UUID, so the anchor steers by its
        // own position.
        if (tag.hasUUID(TAG_ANCHOR)) {
            Entity anchor = serverLevel.getEntity(tag.getUUID(TAG_ANCHOR));
            if (anchor != null && anchor.isAlive()) {
                anchorX = anchor.getX();
                anchorZ = anchor.getZ();
            }
        }
        double dx = dest.getX() + 0.5 - anchorX;
        double dz = dest.getZ() + 0.5 - anchorZ;
        double len = Math.sqrt(dx * dx + dz * dz);
        // This is measured from the anchor, not this mob, so a follower whose anchor is within one
        // block of dest gets no new path this pass.
        if (len < 1.0) return;   // anchor is already at dest
        // With the anchor at (0, 0) and dest at (99, 0), dx is 99.5 and step is 32, giving target
        // x 32. With len 20, the target is dest itself.
        double step = Math.min(32.0, len);
        BlockPos target = new BlockPos(
                (int) (anchorX + dx / len * step), mob.blockPosition().getY(), (int) (anchorZ + dz / len * step));
        // Nudge target to a ground-level block near the drag point.
        BlockPos ground = findGround(serverLevel, target);
        if (ground != null) {
            mob.getNavigation().moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, MARCH_SPEED);
        } else {
            // Fallback: navigate straight to dest.
            mob.getNavigation().moveTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5, MARCH_SPEED);
        }
    }

    private static void trySpawnMarch(ServerLevel serverLevel, long gameTime) {
        // Find a living, non-spectator player on the surface and away from flags / faction target / occupied villages.
        Player target = null;
        // Only the first eligible player in list order is considered on each roll.
        for (Player p : serverLevel.players()) {
            if (!p.isAlive() || p.isSpectator()) continue;
            if (!isSurface(serverLevel, p)) continue;   // no sky = underground
            if (nearAnyFlag(serverLevel, p)) continue;
            target = p; break;                          // first match
        }
        if (target == null) return;

        var fd = ProfessorGlobalData.get(serverLevel);
        // One day is 24000 ticks of day time, so day time 50000 gives day 2. Any change of day
        // number, in either direction, resets the count.
        long day = serverLevel.getDayTime() / 24000L;
        if (fd.getMarchDay() != day) fd.setMarchBudget(day, 0);
        // The budget is checked before the chance roll. A 24000-tick day holds 60 rolls, and at
        // 10% that is 6 expected squads, so the cap of 5 usually binds.
        if (fd.getMarchCount() >= MAX_PER_DAY) return;
        if (serverLevel.random.nextDouble() >= TRIGGER_CHANCE) return;

        BlockPos dest = pickDestination(serverLevel);
        if (dest == null) return;
        spawnSquad(serverLevel, target, dest, gameTime);
        // The count rises for every attempted squad, even if none of its units end up added.
        fd.setMarchBudget(day, fd.getMarchCount() + 1);
    }

    private static boolean isSurface(ServerLevel serverLevel, Player p) {
        // Squads only spawn for players who can see the sky.
        return serverLevel.canSeeSky(p.blockPosition());
    }

    // Excluded zones: within FLAG_EXCLUDE of any flag, the faction target or an occupied village.
    private static boolean nearAnyFlag(ServerLevel serverLevel, Player p) {
        BlockPos pp = p.blockPosition();
        double sq = FLAG_EXCLUDE * FLAG_EXCLUDE;
        // Squared distances are used here, so 32 blocks gives 1024. distSqr includes height.
        for (BlockPos flag : ProfessorFlagData.get(serverLevel).getFlags().keySet()) {
            if (flag.distSqr(pp) < sq) return true;
        }
        var fd = ProfessorGlobalData.get(serverLevel);
        if (fd.getFactionTarget() != null && fd.getFactionTarget().distSqr(pp) < sq) return true;
        for (BlockPos v : fd.getOccupiedVillages()) {
            if (v.distSqr(pp) < sq) return true;
        }
        return false;
    }

    /** Random destination from flags > faction target > first occupied village. May be null. */
    private static BlockPos pickDestination(ServerLevel serverLevel) {
        List<BlockPos> flags = new ArrayList<>(ProfessorFlagData.get(serverLevel).getFlags().keySet());
        // Flags take priority. The faction target is used only when no flags exist.
        if (!flags.isEmpty()) return flags.get(serverLevel.random.nextInt(flags.size()));
        var fd = ProfessorGlobalData.get(serverLevel);
        if (fd.getFactionTarget() != null) return fd.getFactionTarget();
        if (!fd.getOccupiedVillages().isEmpty()) return fd.getOccupiedVillages().get(0);
        return null;
    }

    private static void spawnSquad(ServerLevel serverLevel, Player player, BlockPos dest, long gameTime) {
        // Natural squad: spawned SPAWN_MIN_DIST-SPAWN_MAX_DIST blocks from the player.
        spawnSquad(serverLevel, player, dest, gameTime, SPAWN_MIN_DIST, SPAWN_MAX_DIST);
    }

    /**
     * Small squad: 2-3 units, mostly Pillagers (Warrior 60% / Pillager 40%); a Vindicator leads ~20% of squads.
     * minDist/maxDist give the spawn ring around the player (10-24 for the debug command, 24-48 naturally).
     */
    private static void spawnSquad(ServerLevel serverLevel, Player player, BlockPos dest, long gameTime,
                                    double minDist, double maxDist) {
        // nextInt(2) gives 0 or 1, so the count is 2 or 3.
        int count = 2 + serverLevel.random.nextInt(2);   // 2-3 units
        boolean hasRanger = serverLevel.random.nextDouble() < 0.20;  // ~1/5 of squads carry one Vindicator
        double ang = serverLevel.random.nextDouble() * Math.PI * 2;
        // For a 24-48 ring and a draw of 0.5, the distance is 36. At angle 0, the squad centre is
        // 36 blocks along +X from the player.
        double dist = minDist + serverLevel.random.nextDouble() * (maxDist - minDist);
        int cx = player.blockPosition().getX() + (int) (Math.cos(ang) * dist);
        int cz = player.blockPosition().getZ() + (int) (Math.sin(ang) * dist);

        UUID anchor = null;   // first unit created = anchor; followers drag behind it
        for (int i = 0; i < count; i++) {
            EntityType<?> type;
            if (hasRanger && i == 0) {
                type = ModEntities.PROFESSOR_VINDICATOR.get();
            } else {
                // Units other than a leading Vindicator are 60% PROFESSOR_PILLAGER_WARRIOR and 40%
                // PROFESSOR_PILLAGER.
                type = serverLevel.random.nextInt(100) < 60
                        ? ModEntities.PROFESSOR_PILLAGER_WARRIOR.get()
                        : ModEntities.PROFESSOR_PILLAGER.get();
            }
            Entity entity = type.create(serverLevel);
            if (!(entity instanceof Mob mob)) continue;
            if (!(entity instanceof ProfessorFactionMob)) continue;
            // The anchor is the first unit that passes the type checks, taken before its placement
            // is checked.
            if (anchor == null) anchor = mob.getUUID();
            CompoundTag tag = mob.getPersistentData();
            tag.putBoolean(TAG_MARCH, true);
            tag.putLong(TAG_DEST, dest.asLong());
            tag.putUUID(TAG_ANCHOR, anchor);
            tag.putLong(TAG_SPAWN_TIME, gameTime);
            tag.putLong(TAG_GREET, 0L);
            tag.putLong(TAG_GREET_STOP, 0L);
            tag.putLong(TAG_LINGER_UNTIL, 0L);

            // Each unit is offset by -2 to 2 blocks on X and Z from the squad centre.
            int x = cx + serverLevel.random.nextInt(5) - 2;
            int z = cz + serverLevel.random.nextInt(5) - 2;
            // The heightmap gives the first free block above the highest motion-blocking block,
            // ignoring leaves.
            int y = serverLevel.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // A height at the minimum build height means the column has no blocks, so this unit is
            // dropped without being added.
            if (y <= serverLevel.getMinBuildHeight()) continue;
            mob.setPos(x + 0.5, y, z + 0.5);
            // Spawn setup runs before addFreshEntity, so it is applied before the entity joins the
            // level.
            mob.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(new BlockPos(x, y, z)),
                    MobSpawnType.MOB_SUMMONED, null);
            serverLevel.addFreshEntity(entity);
        }
    }

    /** Returns a ground-level block near center (null if none found). */
    private static BlockPos findGround(ServerLevel serverLevel, BlockPos center) {
        // Search up to +/-6 blocks from the drag point for a solid block with air above.
        if (!serverLevel.getBlockState(center).isAir() && serverLevel.getBlockState(center.above()).isAir()) {
            return center.above();
        }
        // The scan runs upward from six below, so the lowest match wins. dy 0 repeats the centre
        // test above.
        for (int dy = -6; dy <= 6; dy++) {
            BlockPos p = center.offset(0, dy, 0);
            if (!serverLevel.getBlockState(p).isAir() && serverLevel.getBlockState(p.above()).isAir()) {
                return p.above();
            }
        }
        return null;
    }
}
