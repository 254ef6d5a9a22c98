package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.ModEntities;
import com.renribex.block.ProfessorFlagBlock;
import com.renribex.entity.AdvancedMob;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.ProfessorIronGolemEntity;
import com.renribex.entity.ProfessorPillagerWarriorEntity;
import com.renribex.entity.ProfessorQuartermasterEntity;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.FlagSource;
import com.renribex.world.FlagType;
import com.renribex.world.ProfessorFlagData;
import com.renribex.world.ProfessorGlobalData;
import com.renribex.world.RecruitData;
import com.renribex.world.StationData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;

/**
 * Flag handler.
 * <p>
 * Hooks block-place events for ProfessorFlagBlock, then runs a periodic scan
 * that keeps patrol mobs and quartermasters around flags.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorFlagHandler {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Radius of the cube around a flag in which a player must stand for the scan to act, and also
	 * the extended-flag spacing from the base.
	 */
	private static final double PLAYER_TRIGGER = 48.0;
	/** Ticks a gathered member waits before being returned to its origin (2 min). */
	private static final long GATHER_RETURN_TICKS = 2400L;
	/** A flag-bound member beyond this distance from its duty anchor is recalled. */
	private static final double RECALL_DIST = 128.0;
	/** Spawn-position retries and spread used when recalling a member. */
	private static final int RECALL_SPREAD = 8;
	/** Standing outpost garrison quotas — patrols are held up to these. */
	private static final int OUTPOST_WARRIOR_QUOTA = 3;
	private static final int OUTPOST_GOLEM_QUOTA = 1;

	// ── Place flag ────────────────────────────────────────────────────────
	@SubscribeEvent
	public static void onPlace(BlockEvent.EntityPlaceEvent event) {
		if (!(event.getPlacedBlock().getBlock() instanceof ProfessorFlagBlock flagBlock))
			return;
		if (event.getLevel().isClientSide() || !(event.getLevel() instanceof ServerLevel sl))
			return;
		BlockPos pos = event.getPos();

		// Spacing checks apply only to non-creative player-placed flags.
		if (event.getEntity() instanceof Player p && !p.isCreative()) {
			ProfessorFlagData data = ProfessorFlagData.get(sl);
			if (data.hasFlagNear(pos, 32.0)) {
				event.setCanceled(true);
				p.sendSystemMessage(Component.translatable("message.renribex.flag.too_close"));
				return;
			}
			if (flagBlock.getFlagType() == FlagType.EXTENDED) {
				// Squared, so an extended flag needs 128 blocks to every other extended flag, on
				// top of the 32-block check above.
				double md = 128.0 * 128.0;
				for (ProfessorFlagData.FlagEntry f : data.getFlags().values()) {
					if (f.type == FlagType.EXTENDED && f.pos.distSqr(pos) < md) {
						event.setCanceled(true);
						p.sendSystemMessage(Component.translatable("message.renribex.flag.extended_too_close"));
						return;
					}
				}
			}
			// No flag near the faction base or an occupied village
			// (48 blocks for extended flags, 32 otherwise).
			ProfessorGlobalData gd = ProfessorGlobalData.get(sl);
			double minDist = (flagBlock.getFlagType() == FlagType.EXTENDED) ? PLAYER_TRIGGER : 32.0;
			double md = minDist * minDist;
			if (gd.getFactionTarget() != null && gd.getFactionTarget().distSqr(pos) < md) {
				event.setCanceled(true);
				p.sendSystemMessage(Component.translatable("message.renribex.flag.in_base"));
				return;
			}
			for (BlockPos occ : gd.getOccupiedVillages()) {
				if (occ.distSqr(pos) < md) {
					event.setCanceled(true);
					p.sendSystemMessage(Component.translatable("message.renribex.flag.in_base"));
					return;
				}
			}
		}

		// Look for the matching placed flag item in the player's hands to pick up its tier.
		ProfessorFlagData data = ProfessorFlagData.get(sl);
		// Stays 0 for non-player placers and when no tagged copy of this flag is held.
		int restoreLevel = 0;
		if (event.getEntity() instanceof Player pl) {
			// Only an item of this very block carrying an renribex_flag_level tag counts.
			for (ItemStack s : List.of(pl.getMainHandItem(), pl.getOffhandItem())) {
				if (s.getItem() instanceof BlockItem bi
						&& bi.getBlock() == flagBlock
						&& s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().contains("renribex_flag_level")) {
					// Main hand is checked before offhand, so a tagged main-hand item wins.
					restoreLevel = s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt("renribex_flag_level");
					break;
				}
			}
		}
		// The professor id may be null when no living professor is loaded.
		data.addFlag(pos, flagBlock.getFlagType(), findProfessorId(sl), restoreLevel);
	}

	/**
	 * First living professor among loaded entities, or null when none is loaded.
	 */
	private static UUID findProfessorId(ServerLevel sl) {
		for (Entity e : sl.getAllEntities()) {
			if (e instanceof SmilingProfessorEntity p && p.isAlive())
				return p.getUUID();
		}
		return null;
	}

	// ── Periodic spawn scan ───────────────────────────────────────────────
	@SubscribeEvent
	public static void onLevelTick(LevelTickEvent.Post event) {
		if (event.getLevel().isClientSide)
			return;
		if (!(event.getLevel() instanceof ServerLevel sl) || sl.dimension() != Level.OVERWORLD)
			return;
		// Throttle to every 5 seconds.
		if (sl.getGameTime() % 100 != 0)
			return;

		ProfessorFlagData data = ProfessorFlagData.get(sl);
		for (ProfessorFlagData.FlagEntry flag : data.getFlags().values()) {
			// Skip flags whose chunk is not loaded.
			if (!sl.isLoaded(flag.pos))
				continue;
			// A cube, not a sphere: inflate(48) around the block spans about 97 blocks per side,
			// so corner players count too.
			boolean playerNear = !sl
					.getEntitiesOfClass(Player.class, new AABB(flag.pos).inflate(PLAYER_TRIGGER))
					.isEmpty();
			if (!playerNear)
				continue;
			// Top the roster up by one patrol once the flag type's regen interval has passed.
			int alive = reconcilePatrols(sl, flag);
			// Seconds to ticks, e.g. 30 s gives 600 ticks. At most one patrol is added per flag
			// per scan.
			long regenTicks = 20L * flag.type.regenSeconds;
			if (alive < flag.desiredCount() && sl.getGameTime() - flag.lastPatrolSpawn >= regenTicks) {
				spawnPatrol(sl, flag);
				// The timer resets even when spawnPatrol fails, so a failed spawn still uses up
				// the interval.
				flag.lastPatrolSpawn = sl.getGameTime();
			}
			// Extended flags keep exactly one quartermaster.
			if (flag.type == FlagType.EXTENDED) {
				// Any quartermaster inside the 32-block cube counts, whichever flag it belongs to.
				int qms = countQuartermasterAt(sl, flag.pos);
				if (qms < 1) {
					spawnQuartermaster(sl, flag);
				} else if (qms > 1) {
					pruneQuartermasters(sl, flag.pos);
				}
			}
		}
		// Marked dirty every scan because patrol timers and rosters may have changed.
		data.setDirty();

		// Home re-garrison: keep the faction base garrisoned while it has no
		// flag of its own.
		ProfessorGlobalData global = ProfessorGlobalData.get(sl);
		BlockPos home = global.getFactionTarget();
		// Only until a flag entry exists at home; garrisonHome adds one, after which the loop
		// above tops it up like any flag.
		if (home != null && data.getFlag(home) == null && sl.isLoaded(home))
			garrisonHome(sl, home, global.getProfessorId());

		// Return gathered members once their time is up and recall members
		// that strayed too far from their duty anchor.
		for (Entity e : sl.getAllEntities()) {
			if (e instanceof Mob mob && e instanceof ProfessorFactionMob) {
				// A gathered member goes back to its recorded origin after 2 minutes.
				CompoundTag pd = e.getPersistentData();
				if (pd.contains("renribex_gather")) {
					// A missing time reads as 0, which makes the member due at once.
					long t = pd.getLong("renribex_gather_time");
					if (sl.getGameTime() - t >= GATHER_RETURN_TICKS) {
						BlockPos origin = BlockPos.of(pd.getLong("renribex_gather"));
						// Keeps the stored Y with no ground search.
						mob.teleportTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
						mob.getPersistentData().remove("renribex_gather");
						mob.getPersistentData().remove("renribex_gather_time");
					}
				}
				recallIfStray(sl, mob, home);
			}
		}
		// Quartermasters chat occasionally with a nearby player, gated by a
		// per-entity cooldown so they cannot spam.
		for (Entity e : sl.getAllEntities()) {
			if (e instanceof ProfessorQuartermasterEntity qm) {
				// Nearest player within 8 blocks.
				Player near = sl.getNearestPlayer(qm, 8.0);
				if (near == null)
					continue;
				CompoundTag pd = qm.getPersistentData();
				// Reads 0 before the first chat, so the first line is allowed once game time
				// passes 2400. With one roll per 100-tick scan, about 30% per scan after the
				// cooldown.
				long last = pd.getLong("renribex_qm_chat");
				if (sl.getGameTime() - last > 2400 && sl.random.nextDouble() < 0.3) {
					pd.putLong("renribex_qm_chat", sl.getGameTime());
					near.sendSystemMessage(Component.translatable(
							"message.renribex.quartermaster.chat." + sl.random.nextInt(15)));
				}
			}
		}
	}

	/**
	 * Duty home of a flag-bound mob: its flag, else its home village,
	 * else the caller's fallback.
	 */
	static BlockPos dutyAnchor(Mob mob, BlockPos fallback) {
		// Order: stored flag position, then home village, then fallback. Null only when the mob
		// has neither and fallback is null.
		CompoundTag pd = mob.getPersistentData();
		if (pd.contains("renribex_flag_pos"))
			return BlockPos.of(pd.getLong("renribex_flag_pos"));
		if (mob instanceof ProfessorFactionMob fm) {
			BlockPos h = fm.getHomeVillage();
			if (h != null)
				return h;
		}
		return fallback;
	}

	/** Teleport a member back toward its duty anchor when it has strayed. */
	private static void recallIfStray(ServerLevel sl, Mob mob, BlockPos base) {
		BlockPos anchor = dutyAnchor(mob, base);
		if (anchor == null) return;
		// 128 squared is 16384; at or inside that nothing happens.
		if (mob.blockPosition().distSqr(anchor) <= RECALL_DIST * RECALL_DIST) return;
		if (!canRecallMember(sl, mob)) return;
		// Try a few ground spots around the anchor; fall back to the raw
		// anchor when none is found.
		BlockPos spot = null;
		// Up to 8 tries, each offset -8..8 on X and Z at anchor height.
		for (int i = 0; i < RECALL_SPREAD && spot == null; i++)
			spot = findGroundPos(sl, anchor.offset(
					sl.random.nextInt(RECALL_SPREAD * 2 + 1) - RECALL_SPREAD, 0,
					sl.random.nextInt(RECALL_SPREAD * 2 + 1) - RECALL_SPREAD));
		BlockPos dest = spot != null ? spot : anchor;
		mob.teleportTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5);
		// Dropping the old path keeps it from walking straight back out.
		mob.getNavigation().stop();
	}

	/** True when a flag/home member is safe to silently teleport home. */
	private static boolean canRecallMember(ServerLevel sl, Mob mob) {
		// Advanced mobs, fighting members, carried members, marching units, recruits and
		// stationed members are never moved. Absent recruit or station data counts as not
		// recruited or stationed.
		if (mob instanceof AdvancedMob) return false;
		if (mob.getPersistentData().getBoolean("renribex_marching")) return false;
		if (mob.getTarget() != null) return false;
		if (SmilingProfessorEntity.isBeingCarried(mob)) return false;
		var recruit = RecruitData.of(sl);
		if (recruit != null && recruit.isRecruited(mob.getUUID()))
			return false;
		var stations = StationData.of(sl);
		return stations == null || !stations.isStationed(mob.getUUID());
	}

	private static int countQuartermasterAt(ServerLevel sl, BlockPos flagPos) {
		return sl
				.getEntitiesOfClass(ProfessorQuartermasterEntity.class,
						new AABB(flagPos).inflate(32.0))
				.size();
	}

	private static void pruneQuartermasters(ServerLevel sl, BlockPos flagPos) {
		var list = sl.getEntitiesOfClass(ProfessorQuartermasterEntity.class,
				new AABB(flagPos).inflate(32.0));
		// With ties, the first closest in list order is kept.
		if (list.size() <= 1)
			return;
		ProfessorQuartermasterEntity keep = null;
		double best = Double.MAX_VALUE;
		for (var qm : list) {
			double d = qm.blockPosition().distSqr(flagPos);
			if (d < best) {
				best = d;
				keep = qm;
			}
		}
		for (var qm : list)
			if (qm != keep)
				qm.discard();
	}

	private static void spawnQuartermaster(ServerLevel sl, ProfessorFlagData.FlagEntry flag) {
		Entity ent = ModEntities.PROFESSOR_QUARTERMASTER.get().create(sl);
		// A null or unexpected entity spawns nothing.
		if (!(ent instanceof ProfessorQuartermasterEntity qm)
				|| !(ent instanceof Mob mob))
			return;
		qm.setProfessorId(flag.professorId);
		qm.setHomeVillage(flag.pos);
		mob.getPersistentData().putLong("renribex_flag_pos", flag.pos.asLong());
		BlockPos spot = findGroundPos(sl,
				flag.pos.offset(sl.random.nextInt(9) - 4, 0, sl.random.nextInt(9) - 4));
		if (spot == null)
			spot = flag.pos;
		mob.setPos(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
		// Finalized before being added to the level.
		mob.finalizeSpawn(sl, sl.getCurrentDifficultyAt(spot), MobSpawnType.MOB_SUMMONED, null);
		sl.addFreshEntity(ent);
	}

	// ── Patrol helpers ────────────────────────────────────────────────────
	/**
	 * Count living patrols; while the roster exceeds the desired count, drop
	 * entries whose entity cannot be found. Returns the live count.
	 */
	private static int reconcilePatrols(ServerLevel sl, ProfessorFlagData.FlagEntry flag) {
		int alive = 0;
		// Only living Mob entities that are loaded count.
		for (UUID u : flag.patrols) {
			var e = sl.getEntity(u);
			if (e instanceof Mob mob && mob.isAlive())
				alive++;
		}
		// Keep the roster from growing unboundedly with stale ids.
		int desired = flag.desiredCount();
		// Drops only ids with no loaded entity, so unloaded members are dropped too, and stops
		// once the roster is back at the desired size.
		if (flag.patrols.size() > desired) {
			var it = flag.patrols.iterator();
			while (it.hasNext() && flag.patrols.size() > desired) {
				if (sl.getEntity(it.next()) == null)
					it.remove();
			}
		}
		return alive;
	}

	/** Spawn one patrol (any tier) near a flag. Returns true on success. */
	private static boolean spawnPatrol(ServerLevel sl, ProfessorFlagData.FlagEntry flag) {
		EntityType<?> type = pickType(sl, flag);
		var ent = type.create(sl);
		// A failed create leaves the roster untouched.
		if (!(ent instanceof ProfessorFactionMob member) || !(ent instanceof Mob mob))
			return false;
		member.setProfessorId(flag.professorId);
		member.setHomeVillage(flag.pos);
		mob.getPersistentData().putLong("renribex_flag_pos", flag.pos.asLong());
		if (flag.armorBonus > 0)
			mob.getPersistentData().putInt("renribex_armor_bonus", flag.armorBonus);
		double radius = flag.type.spawnRadius;
		BlockPos spot = findGroundPos(sl,
				flag.pos.offset(
						sl.random.nextInt((int) radius * 2 + 1) - (int) radius, 0,
						sl.random.nextInt((int) radius * 2 + 1) - (int) radius));
		if (spot == null)
			spot = flag.pos;
		mob.setPos(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
		mob.finalizeSpawn(sl, sl.getCurrentDifficultyAt(spot), MobSpawnType.MOB_SUMMONED, null);
		sl.addFreshEntity(ent);
		// Recorded only after the entity is added to the level.
		flag.patrols.add(ent.getUUID());
		return true;
	}

	/**
	 * Garrison a faction base: ensure there is an Extended flag at
	 * {@code anchor} and top its roster up to the desired patrol count.
	 * Reuses the flag machinery. Returns the number of defenders spawned.
	 */
	public static int garrisonHome(ServerLevel anyLevel, BlockPos anchor, UUID profId) {
		// Faction state lives in the overworld; other dimensions are ignored.
		if (anyLevel.dimension() != Level.OVERWORLD)
			return 0;
		ServerLevel sl = anyLevel;
		if (profId == null)
			profId = findProfessorId(sl);
		ProfessorFlagData data = ProfessorFlagData.get(sl);
		ProfessorFlagData.FlagEntry flag = data.getFlag(anchor);
		if (flag == null) {
			// Created with the HOME source and level 0.
			data.addFlag(anchor, FlagType.EXTENDED, profId, 0, FlagSource.HOME);
			flag = data.getFlag(anchor);
		}
		if (flag == null)
			return 0;
		// Garrison = the full defensive complement at once, without the
		// player-presence and regen gates of the periodic scan.
		int spawned = 0;
		int desired = flag.desiredCount();
		int alive = reconcilePatrols(sl, flag);
		// Stale roster ids still take a slot, e.g. desired 5, alive 2, roster 4 spawns only 1.
		int slot = Math.max(alive, flag.patrols.size());
		// The spawned cap bounds the loop even if slot never advances.
		while (slot < desired && spawned < desired) {
			if (!spawnPatrol(sl, flag)) break;
			spawned++; slot++;
		}
		// The periodic scan then waits a full regen interval.
		flag.lastPatrolSpawn = sl.getGameTime();
		boolean qm = false;
		// An extended home flag keeps its quartermaster.
		if (flag.type == FlagType.EXTENDED && countQuartermasterAt(sl, flag.pos) < 1) {
			spawnQuartermaster(sl, flag);
			qm = true;
		}
		data.setDirty();
		LOGGER.info("[renribex] home garrison at {}: spawned {} (alive {}, roster {}, desired {}, type {}){}",
				flag.pos, spawned, alive, flag.patrols.size(), desired, flag.type,
				qm ? " + 1 quartermaster" : "");
		return spawned;
	}

	/**
	 * Next patrol type for a flag: high outposts first fill one golem (L5)
	 * and then warriors up to their quotas. Otherwise a random blend in which
	 * the flag type and level shift the odds.
	 */
	private static EntityType<?> pickType(ServerLevel sl, ProfessorFlagData.FlagEntry flag) {
		// Outposts become "high" at level 4; the golem slot opens only at 5.
		boolean outpostHigh = flag.type == FlagType.OUTPOST && flag.level >= 4;
		if (outpostHigh && flag.level >= 5
				&& countAliveOfType(sl, flag, ProfessorIronGolemEntity.class) < OUTPOST_GOLEM_QUOTA)
			return ModEntities.PROFESSOR_IRON_GOLEM.get();
		if (outpostHigh
				&& countAliveOfType(sl, flag, ProfessorPillagerWarriorEntity.class) < OUTPOST_WARRIOR_QUOTA)
			return ModEntities.PROFESSOR_PILLAGER_WARRIOR.get();
		// One roll is shared by all branches below.
		int r = sl.random.nextInt(100);
		// Extended L4+ flags get a 25% golem chance.
		if (flag.type == FlagType.EXTENDED && flag.level >= 4 && r < 25)
			return ModEntities.PROFESSOR_IRON_GOLEM.get();
		// High outposts lean toward warriors.
		if (outpostHigh) {
			// 25% vindicator, 55% warrior, 20% pillager.
			if (r < 25) return ModEntities.PROFESSOR_VINDICATOR.get();
			if (r < 80)   return ModEntities.PROFESSOR_PILLAGER_WARRIOR.get();
			return        ModEntities.PROFESSOR_PILLAGER.get();
		}
		// Level 3+: 30% vindicator, 25% warrior, 45% pillager. Below 3: 55% warrior, 45% pillager.
		if (flag.level >= 3 && r < 30) return ModEntities.PROFESSOR_VINDICATOR.get();
		if (r < 55) return ModEntities.PROFESSOR_PILLAGER_WARRIOR.get();
		return        ModEntities.PROFESSOR_PILLAGER.get();
	}

	private static int countAliveOfType(ServerLevel sl, ProfessorFlagData.FlagEntry flag, Class<? extends Entity> cls) {
		int n = 0;
		for (UUID u : flag.patrols) {
			var e = sl.getEntity(u);
			if (e != null && e.isAlive() && cls.isInstance(e))
				n++;
		}
		return n;
	}

	/**
	 * A non-air center with air above returns the air block above it. Otherwise it scans from 3
	 * below to 3 above and returns the air block over the first non-air one, or null.
	 */
	private static BlockPos findGroundPos(ServerLevel sl, BlockPos center) {
		if (!sl.getBlockState(center).isAir() && sl.getBlockState(center.above()).isAir())
			return center.above();
		for (int y = -3; y <= 3; y++) {
			BlockPos p = center.offset(0, y, 0);
			if (!sl.getBlockState(p).isAir() && sl.getBlockState(p.above()).isAir())
				return p.above();
		}
		return null;
	}
}
