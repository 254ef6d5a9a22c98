/*
 * On every server tick during daytime, each online player whose stored next-roll time has passed
 * has it pushed one day ahead, and then, unless their kill cooldown is still running, a random
 * roll may call trySpawn. trySpawn, also reachable through triggerSpeedboat, samples points around
 * the player, finds a water surface, checks that it is wide and in an ocean or river biome, and
 * places a boat plus escorts. Both timestamps are read from the player's persistent data.
 */
package com.renribex.event;

import com.renribex.ModEntities;
import com.renribex.entity.OrcSpeedboatEntity;
import com.renribex.entity.OrcWavebreakerEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Now and then spawns a patrolling orc speedboat with Wavebreaker escorts on
 * wide natural water near a player.
 *
 * <p>Rolled once a game-day per player, daytime only, with a small chance, and
 * skipped while the player's kill cooldown is active.
 */
@EventBusSubscriber(modid = "renribex")
public class SpeedboatPatrolHandler {

	/**
	 * Holds the absolute overworld game time of this player's next roll; a missing tag reads as 0,
	 * so a player with no tag rolls on the first daytime check.
	 */
	private static final String ROLL_TAG = "orc_speedboat_next_roll";
	private static final String KILL_COOLDOWN_TAG = "orc_speedboat_kill_cooldown";
	private static final long DAY_TICKS = 24000L;
	/**
	 * A 2% chance per daily roll means about one patrol per fifty eligible days on average.
	 */
	private static final double DAILY_BOAT_CHANCE = 0.02;
	/**
	 * Three 24000-tick days.
	 */
	private static final long KILL_COOLDOWN_TICKS = 72000L;

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		MinecraftServer server = event.getServer();
		if (server == null) return;
		long gameTime = server.overworld().getGameTime();
		// Day time modulo 24000 gives the time of day; from 13000 on the whole pass is skipped, so
		// due rolls wait until the next morning.
		long dayTime = server.overworld().getDayTime() % DAY_TICKS;

		if (dayTime >= 13000L) return;

		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			CompoundTag data = player.getPersistentData();
			long nextRoll = data.getLong(ROLL_TAG);
			if (gameTime < nextRoll) continue;
			// The next roll is set before the cooldown and chance checks, so a roll blocked by the
			// cooldown or a failed chance still uses up that day.
			data.putLong(ROLL_TAG, gameTime + DAY_TICKS);

			long cooldown = data.getLong(KILL_COOLDOWN_TAG);
			// A zero or past cooldown lets the roll go ahead.
			if (cooldown > 0 && gameTime < cooldown) continue;
			if (player.getRandom().nextDouble() < DAILY_BOAT_CHANCE) {
				trySpawn(player);
			}
		}
	}

	/** Directly triggers a speedboat near the player, bypassing the daily roll and
	 *  cooldown. Returns true if a boat was placed or one is already nearby. */
	public static boolean triggerSpeedboat(ServerPlayer player) {
		return trySpawn(player);
	}

	private static boolean trySpawn(ServerPlayer player) {
		ServerLevel level = player.serverLevel();

		// Any speedboat within 64 blocks counts as success without spawning another, so patrols do
		// not stack around one player.
		if (!level.getEntitiesOfClass(OrcSpeedboatEntity.class,
				player.getBoundingBox().inflate(64.0)).isEmpty()) return true;

		// Up to 20 random points on a ring 24 to 48 blocks out are tried; the first one that
		// passes all three checks gets the boat.
		for (int attempt = 0; attempt < 20; attempt++) {
			double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
			double dist = 24.0 + player.getRandom().nextDouble() * 24.0;
			int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
			int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);

			BlockPos water = findWaterSurface(level, x, z, (int) Math.floor(player.getY()));
			if (water == null) continue;
			if (!isWideWater(level, water)) continue;
			if (!isNaturalWater(level, water)) continue;

			OrcSpeedboatEntity boat = ModEntities.ORC_SPEEDBOAT.get().create(level);
			if (boat == null) return false;
			// The boat sits one block above the water block, centred on it.
			boat.setPos(water.getX() + 0.5, water.getY() + 1.0, water.getZ() + 0.5);
			level.addFreshEntity(boat);

			// Spawn 2-4 Wavebreaker escorts clustered with the boat.
			int escorts = 2 + level.random.nextInt(3);
			for (int i = 0; i < escorts; i++) spawnWavebreaker(level, water);

			player.displayClientMessage(Component.translatable("message.renribex.speedboat.far")
					.withStyle(ChatFormatting.GRAY)
					.append(Component.translatable("message.renribex.speedboat.shadow")
							.withStyle(ChatFormatting.DARK_GREEN)),
					false);
			return true;
		}
		return false;
	}

	/** Drop one Wavebreaker on the water beside the patrolling boat. */
	private static void spawnWavebreaker(ServerLevel level, BlockPos water) {
		OrcWavebreakerEntity wb = ModEntities.ORC_WAVEBREAKER.get().create(level);
		if (wb == null) return;
		// Flooring a value in [-4, 4) gives -4 to 3, so escorts scatter over an 8 by 8 area around
		// the boat.
		int ox = (int) Math.floor(level.random.nextDouble() * 8.0 - 4.0);
		int oz = (int) Math.floor(level.random.nextDouble() * 8.0 - 4.0);
		wb.setPos(water.getX() + 0.5 + ox, water.getY() + 1.0, water.getZ() + 0.5 + oz);
		level.addFreshEntity(wb);
	}

	static BlockPos findWaterSurface(ServerLevel level, int x, int z, int refY) {
		// Scanning downward returns the highest water block with air above it within 20 blocks of
		// the reference height; waterlogged blocks count too, because the fluid state is checked.
		for (int y = refY + 20; y >= refY - 20; y--) {
			BlockPos pos = new BlockPos(x, y, z);
			BlockState state = level.getBlockState(pos);
			if (state.getFluidState().is(Fluids.WATER)
					&& level.getBlockState(pos.above()).isAir()) {
				return pos;
			}
		}
		return null;
	}

	private static boolean isWideWater(ServerLevel level, BlockPos water) {
		int y = water.getY();
		int radius = 10;
		int total = 0;
		int waterCount = 0;
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				// Radius 10 keeps 317 points, all at the surface height, so at least 191 of them
				// must be water to reach 60%.
				if (dx * dx + dz * dz > radius * radius) continue;
				total++;
				BlockPos p = new BlockPos(water.getX() + dx, y, water.getZ() + dz);
				if (level.getBlockState(p).getFluidState().is(Fluids.WATER)) {
					waterCount++;
				}
			}
		}
		return total > 0 && (double) waterCount / total >= 0.60;
	}

	static boolean isNaturalWater(ServerLevel level, BlockPos water) {
		Holder<Biome> biome = level.getBiome(water);
		// Only ocean or river biome tags qualify.
		return biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER);
	}

}
