package com.renribex.item;

import com.renribex.entity.ProfessorFactionMob;
import com.renribex.world.ProfessorGlobalData;
import com.renribex.world.ProfessorTerritory;
import com.renribex.world.RecruitData;
import com.renribex.world.StationData;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Station vouchers. Two-step use:
 *
 * 1. Right-click the desired Professor minion. The item stores its UUID in the
 *    player's persistent NBT under {@link #TAG_PENDING}. The voucher is NOT
 *    consumed yet.
 * 2. Right-click any block to finalise. The handler looks up the pending UUID,
 *    finds the matching mob in this dimension, stations it at the position
 *    next to the clicked face, and consumes one voucher.
 *
 * <p>Stations outside the Professor territory are detached and free the mob's
 * roster slot.
 */
public class StationVoucherItem extends Item {
    /**
     * Key in the player's persistent data. Only one mob can be pending per player; picking another
     * overwrites it.
     */
    public static final String TAG_PENDING = "renribex_station_pending";

    public StationVoucherItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player,
                                                 LivingEntity target, InteractionHand hand) {
        // Client-side clicks do nothing; the pending choice is stored only on the server.
        if (!(player.level() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        if (target instanceof ProfessorFactionMob && target instanceof Mob professor
                && ProfessorFactionMob.rosterKey(target.getType()) != null) {
            // Stored as a UUID string. The voucher is not consumed at this step.
            player.getPersistentData().putString(TAG_PENDING,
                    professor.getUUID().toString());
            player.sendSystemMessage(Component.translatable(
                    "message.renribex.station.pending", professor.getDisplayName()));
            return InteractionResult.SUCCESS;
        }
        player.sendSystemMessage(Component.translatable("message.renribex.station.not_minion"));
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // With no player, or on the client, PASS lets normal block use continue.
        if (player == null || !(player.level() instanceof ServerLevel level)) return InteractionResult.PASS;
        String pendingUuid = player.getPersistentData().getString(TAG_PENDING);
        // getString yields an empty string when the key is absent; with nothing pending the
        // voucher does not act on blocks.
        if (pendingUuid == null || pendingUuid.isEmpty()) return InteractionResult.PASS;
        UUID id;
        try {
            id = UUID.fromString(pendingUuid);
        } catch (IllegalArgumentException e) {
            player.getPersistentData().remove(TAG_PENDING);
            return InteractionResult.PASS;
        }
        // Looked up in this level only. A mob in another dimension, or one not found here, counts
        // as gone.
        var entity = level.getEntity(id);
        if (!(entity instanceof Mob mob) || !mob.isAlive()) {
            // The pending choice is cleared, but the voucher is kept.
            player.getPersistentData().remove(TAG_PENDING);
            player.sendSystemMessage(Component.translatable("message.renribex.station.gone"));
            return InteractionResult.SUCCESS;
        }

        // The station is the block next to the clicked face: clicking the top of (0, 64, 0) gives
        // (0, 65, 0). Territory is tested at the block's x/z centre.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        // Anywhere counts. Inside the Professor territory the station is
        // "in place"; outside it's "detached".
        boolean insideTerritory = ProfessorTerritory.contains(level,
                pos.getX() + 0.5, pos.getZ() + 0.5, 128.0);

        StationData station = StationData.of(level);
        // With no station data, PASS leaves both the pending choice and the voucher intact.
        if (station == null) return InteractionResult.PASS;
        // A stationed mob is no longer recruited.
        RecruitData recruits = RecruitData.of(level);
        // Released before stationing so the mob does not stay recruited while stationed.
        if (recruits != null) recruits.release(mob.getUUID());
        // A mob re-stationed from a detached station has already freed its slot.
        boolean wasDetached = station.isRosterDetached(mob.getUUID());
        station.station(mob.getUUID(), pos, !insideTerritory);
        if (!insideTerritory != wasDetached) {
            // Detached - free the roster slot; back in place - take it again.
            String key = ProfessorFactionMob.rosterKey(mob.getType());
            // The roster slot changes only for roster types. The change is always written to
            // overworld data, whatever dimension this is.
            if (key != null && level.getServer() != null) {
                ProfessorGlobalData.get(level.getServer().overworld()).rosterChange(key, wasDetached ? 1 : -1);
            }
        }
        if (!player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        // Cleared only after stationing succeeds. An earlier PASS keeps the choice so another
        // block can be clicked.
        player.getPersistentData().remove(TAG_PENDING);
        player.sendSystemMessage(Component.translatable(
                insideTerritory
                        ? "message.renribex.station.set"
                        : "message.renribex.station.set_detached",
                mob.getDisplayName()));
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext level,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.renribex.station_voucher.desc")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.renribex.station_voucher.desc2")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.renribex.station_voucher.desc3")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
