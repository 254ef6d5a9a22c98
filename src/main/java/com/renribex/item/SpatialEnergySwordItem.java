/*
 * Defines a single-stack sword of the Spatial Energy tier with one gray translated tooltip line.
 * Its attack attributes come from SwordItem.createAttributes, using the tier with a damage bonus
 * of 3 and -2.4 attack speed. It carries the SpatialEnergyWeapon marker and its 0.15
 * HP_BONUS_RATIO.
 */
package com.renribex.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;

/**
 * Spatial Energy Sword - a sword of the Spatial Energy weapon tier.
 */
public class SpatialEnergySwordItem extends SwordItem implements SpatialEnergyWeapon {

    public SpatialEnergySwordItem() {
        super(SpatialEnergyWeaponTier.INSTANCE, new Properties()
                .stacksTo(1)
                .attributes(SwordItem.createAttributes(SpatialEnergyWeaponTier.INSTANCE, 3, -2.4f)));
    }

    @Override
    public void appendHoverText(ItemStack pStack, TooltipContext pContext, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        pTooltipComponents.add(Component.translatable("item.renribex.spatial_energy_sword.desc").withStyle(ChatFormatting.GRAY));
    }
}
