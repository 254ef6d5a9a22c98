package com.renribex.item;

import com.renribex.entity.DustSmokeBombEntity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Dust smoke bomb. Use throws a {@link DustSmokeBombEntity}, which turns into a dust cloud that
 * veils players and allies and blinds enemies.
 */
public class DustSmokeBombItem extends Item {

    public DustSmokeBombItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.5F, 0.6F);
        if (!level.isClientSide) {
            DustSmokeBombEntity bomb = new DustSmokeBombEntity(level, player);
            // Thrown like a snowball: along the look direction at 1.0 with slight spread.
            bomb.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.0F, 1.0F);
            level.addFreshEntity(bomb);
        }
        // Creative players (instabuild) keep the bomb.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
