/*
 * Defines a single-stack axe of the Spatial Energy tier with one gray translated tooltip line. Its
 * attack attributes come from DiggerItem.createAttributes, using the tier with a 5.0 damage bonus
 * and -3.0 attack speed. It carries the SpatialEnergyWeapon marker.
 */
package com.renribex.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Spatial Energy Axe - an axe of the Spatial Energy weapon tier.
 */
public class SpatialEnergyAxeItem extends AxeItem implements SpatialEnergyWeapon {

    public SpatialEnergyAxeItem() {
        // The tier is given both to the axe and to the attribute builder.
        super(SpatialEnergyWeaponTier.INSTANCE, new Properties()
                .stacksTo(1)
                .attributes(DiggerItem.createAttributes(SpatialEnergyWeaponTier.INSTANCE, 5.0f, -3.0f)));
    }

    @Override
    public void appendHoverText(ItemStack pStack, TooltipContext pContext, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        pTooltipComponents.add(Component.translatable("item.renribex.spatial_energy_axe.desc").withStyle(ChatFormatting.GRAY));
    }
}
