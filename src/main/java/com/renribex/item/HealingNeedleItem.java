/*
 * Heals the player who uses the needle. On the server it applies the heal and plays a sound. On
 * both sides it starts the cooldown, uses up one needle unless the player is in creative mode, and
 * reports success. At full health the use fails before any of that, so nothing is spent.
 */
package com.renribex.item;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Healing needle: one jab restores 6 health (3 hearts) at once. Refused at full health.
 */
public class HealingNeedleItem extends Item {

    /**
     * Health points added per jab. A player at 17 of 20 calls heal(6), and the vanilla heal clamps
     * the result to the maximum of 20.
     */
    private static final float HEAL_AMOUNT = 6.0F;
    /** 20 ticks = 1 s between jabs. */
    private static final int COOLDOWN_TICKS = 20;

    public HealingNeedleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // This check runs on both sides before anything else, so a use at full health neither
        // starts the cooldown nor spends a needle.
        if (player.getHealth() >= player.getMaxHealth()) return InteractionResultHolder.fail(stack);
        // Only the server changes health. The null player in playSound sends the sound to nearby
        // clients, including the user's own.
        if (!level.isClientSide) {
            player.heal(HEAL_AMOUNT);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.HONEY_DRINK, SoundSource.PLAYERS, 0.8F, 1.4F);
        }
        player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
        // Creative players (instabuild) keep the needle.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
