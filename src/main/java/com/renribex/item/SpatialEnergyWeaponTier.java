package com.renribex.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * Tier of the Spatial Energy weapon line, on par with netherite. Nothing repairs it.
 */
public enum SpatialEnergyWeaponTier implements Tier {
    INSTANCE;

    @Override
    public int getUses() { return 2031; }

    @Override
    public float getSpeed() { return 9.0f; }

    /** Added to the sword's 3 and the axe's 5 by createAttributes. */
    @Override
    public float getAttackDamageBonus() { return 4.0f; }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_NETHERITE_TOOL; }

    @Override
    public int getEnchantmentValue() { return 15; }

    @Override
    public Ingredient getRepairIngredient() { return Ingredient.EMPTY; }
}
