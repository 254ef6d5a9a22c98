package com.renribex.item;

import com.renribex.entity.GrenadeEntity;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Hand grenade. Use throws the grenade entity built by the factory straight along the look
 * direction at THROW_VELOCITY with no spread, from the thrower's eye height minus 0.1, which is
 * the throw GrenadeTrajectoryOverlay predicts while the item is held.
 */
public class GrenadeItem extends Item {

    /** Must stay equal to THROW_VELOCITY in GrenadeTrajectoryOverlay. */
    private static final float THROW_VELOCITY = 1.1F;
    /** Cooldown of the three-argument form: 20 ticks = 1 s. */
    private static final int DEFAULT_COOLDOWN_TICKS = 20;

    private final BiFunction<Level, LivingEntity, ? extends GrenadeEntity> factory;
    private final String descKey;
    /** Pitch of the throw sound; heavier grenades sound lower. */
    private final float throwPitch;
    private final int cooldownTicks;

    public GrenadeItem(BiFunction<Level, LivingEntity, ? extends GrenadeEntity> factory,
                       String descKey, float throwPitch) {
        this(factory, descKey, throwPitch, DEFAULT_COOLDOWN_TICKS);
    }

    public GrenadeItem(BiFunction<Level, LivingEntity, ? extends GrenadeEntity> factory,
                       String descKey, float throwPitch, int cooldownTicks) {
        super(new Item.Properties().stacksTo(16));
        this.factory = factory;
        this.descKey = descKey;
        this.throwPitch = throwPitch;
        this.cooldownTicks = cooldownTicks;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.5F, throwPitch);
        if (!level.isClientSide) {
            // The entity constructor places it at the owner's eye height minus 0.1.
            GrenadeEntity grenade = factory.apply(level, player);
            Vec3 look = player.getLookAngle();
            grenade.shoot(look.x, look.y, look.z, THROW_VELOCITY, 0.0F);
            level.addFreshEntity(grenade);
        }
        player.getCooldowns().addCooldown(this, cooldownTicks);
        // Creative players (instabuild) keep the grenade.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(descKey).withStyle(ChatFormatting.GRAY));
    }
}
