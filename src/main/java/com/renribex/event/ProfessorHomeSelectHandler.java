/*
 * Handles a server player's right-click on a block while a living professor in any loaded level is
 * in home-select mode for that player. A bed within 512 blocks of an occupied village becomes the
 * professor's sleep spot in the overworld's global data, home selection ends, and an
 * affection-tiered confirmation line is sent. Any other click gets a refusal message and leaves
 * selection active.
 */
package com.renribex.event;

import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.ProfessorAffectionTier;
import com.renribex.world.ProfessorGlobalData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Lets a player declare the Professor's home bed while a
 * {@link SmilingProfessorEntity} is in home-select mode for that player.
 * The bed must lie within 512 blocks of an occupied village.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorHomeSelectHandler {

	// Number of line variants for the home-set message.
	private static final int HOME_SET_LINE_COUNT = 3;

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (event.getLevel().isClientSide()) {
			return;
		}

		Player player = event.getEntity();
		if (!(player instanceof ServerPlayer sp) || !(event.getLevel() instanceof ServerLevel sl)) {
			return;
		}

		SmilingProfessorEntity professor = findSelectingProfessor(sp);
		if (professor == null) {
			return;
		}

		BlockPos pos = event.getPos();
		BlockState state = sl.getBlockState(pos);
		// Clicks on a non-bed return without cancelling the event, so the normal interaction still
		// happens and the player can pick again.
		if (!(state.getBlock() instanceof BedBlock)) {
			sp.sendSystemMessage(Component.translatable("professor.renribex.home.not_bed"));
			return;
		}

		// Global data is always read from the overworld, whatever level the click happened in.
		ProfessorGlobalData data = ProfessorGlobalData.get(sl.getServer().overworld());
		boolean nearVillage = false;
		for (BlockPos village : data.getOccupiedVillages()) {
			// 512 squared is 262144; the boundary itself counts. Villages are overworld
			// positions, so only beds in the overworld can match.
			if (sl == sl.getServer().overworld() && pos.distSqr(village) <= 512.0 * 512.0) {
				nearVillage = true;
				break;
			}
		}
		if (!nearVillage) {
			sp.sendSystemMessage(Component.translatable("professor.renribex.home.too_far"));
			return;
		}

		data.setSleepPos(pos);
		// The block's registry key is stored with the position, so the kind of bed is kept as well
		// as where it is.
		data.setSleepBlockId(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
		professor.stopHomeSelect();
		sp.sendSystemMessage(Component.translatable(ProfessorAffectionTier.lineKey(
				data.getAffection(), "professor.renribex.home.set", HOME_SET_LINE_COUNT, sl.random)));
		// Cancelling only on success stops this click from also using the bed it just selected.
		event.setCanceled(true);
	}

	/**
	 * Every entity in every loaded level is scanned and the first match is returned, or null when
	 * none is found.
	 */
	private static SmilingProfessorEntity findSelectingProfessor(ServerPlayer player) {
		for (ServerLevel sl : player.server.getAllLevels()) {
			for (Entity entity : sl.getAllEntities()) {
				if (entity instanceof SmilingProfessorEntity professor
						&& professor.isAlive()
						&& professor.isHomeSelectingFor(player)) {
					return professor;
				}
			}
		}
		return null;
	}
}
