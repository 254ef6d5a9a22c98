package com.renribex.item;

import com.renribex.entity.ProfessorFactionMob;
import com.renribex.event.RecruitHandler;
import com.renribex.world.RecruitData;
import com.renribex.world.StationData;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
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

/**
 * Recruitment voucher. Use on a roster minion to recruit it onto your team.
 * Server-side RecruitData tracks which player recruited a UUID and, for
 * non-permanent recruits, when the recruitment expires.
 *
 * <p>Rules:
 * <ul>
 *   <li>{@link #interactLivingEntity} handles right-click on any
 *       {@link ProfessorFactionMob} with a roster key. The mob must not already be
 *       recruited.</li>
 *   <li>The voucher is consumed on success (unless in creative mode).</li>
 *   <li>A stationed mob is released from its station before being recruited.</li>
 * </ul>
 */
public class RecruitmentVoucherItem extends Item {
    public RecruitmentVoucherItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player,
                                                 LivingEntity target, InteractionHand hand) {
        // The client returns SUCCESS without changing anything. All checks and state changes run
        // on the server.
        if (!(player.level() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        // The target must be both a faction mob and a Mob; anything else is rejected with the
        // not_minion message.
        if (!(target instanceof ProfessorFactionMob) || !(target instanceof Mob professor)) {
            player.sendSystemMessage(Component.translatable("message.renribex.recruit.not_minion"));
            return InteractionResult.SUCCESS;
        }
        if (ProfessorFactionMob.rosterKey(target.getType()) == null) {
            // Not a roster type - not recruitable.
            player.sendSystemMessage(Component.translatable("message.renribex.recruit.not_minion"));
            return InteractionResult.SUCCESS;
        }
        RecruitData data = RecruitData.of(level);
        // With no recruit data the click does nothing and the voucher is kept.
        if (data == null) return InteractionResult.SUCCESS;
        // A recruited mob is never re-recruited or taken over. The voucher is not consumed, and
        // the message depends on who holds it.
        if (data.isRecruited(professor.getUUID())) {
            UUID existing = data.recruiterOf(professor.getUUID());
            // A null recruiter compares unequal, so it reports already_other.
            boolean isPlayer = player.getUUID().equals(existing);
            player.sendSystemMessage(Component.translatable(
                    isPlayer
                            ? "message.renribex.recruit.already_mine"
                            : "message.renribex.recruit.already_other",
                    professor.getDisplayName()));
            return InteractionResult.SUCCESS;
        }
        // Pull a stationed mob out of its station first, then recruit it onto the player's team.
        StationData station = StationData.of(level);
        // Done before recruiting, mirroring StationVoucherItem, which releases a recruit before
        // stationing it.
        if (station != null) station.release(professor.getUUID());

        // Recruits are permanent while the Professor is following this player.
        boolean inTandem = RecruitHandler.isProfessorFollowing(level.getServer(), player.getUUID());
        if (inTandem) {
            data.recruitPermanent(professor.getUUID(), player.getUUID());
        } else {
            // Otherwise: 72000 ticks = 1 hour real / 3 days in-game.
            long expiry = level.getGameTime() + 72000L;
            // Expiry is an absolute game-time tick: at game time 10000 it expires at 82000.
            data.recruit(professor.getUUID(), player.getUUID(), expiry);
        }
        // Creative players (instabuild) keep the voucher.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        player.sendSystemMessage(Component.translatable(
                inTandem
                        ? "message.renribex.recruit.success_permanent"
                        : "message.renribex.recruit.success",
                professor.getDisplayName()));
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext level,
                                List<Component> tooltip, TooltipFlag flag) {
        // Lines are shown in the order desc, desc3, desc2; the key suffixes do not follow display
        // order.
        tooltip.add(Component.translatable("item.renribex.recruitment_voucher.desc")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.renribex.recruitment_voucher.desc3")
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("item.renribex.recruitment_voucher.desc2")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
