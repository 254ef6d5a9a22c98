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
 * Fake bubble pearl: cracking it releases a bubble of air that refills the user's air supply.
 * Refused while the air supply is already full.
 */
public class FakeBubblePearlItem extends Item {

    public FakeBubblePearlItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getAirSupply() >= player.getMaxAirSupply()) return InteractionResultHolder.fail(stack);
        if (!level.isClientSide) {
            player.setAirSupply(player.getMaxAirSupply());
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        // Creative players (instabuild) keep the pearl.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
