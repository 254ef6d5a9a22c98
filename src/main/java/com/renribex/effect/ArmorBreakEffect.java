package com.renribex.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Armor Break: each level strips a fifth of the wearer's armor, so level 5 (amplifier 4) leaves
 * none.
 */
public class ArmorBreakEffect extends MobEffect {

    public ArmorBreakEffect() {
        super(MobEffectCategory.HARMFUL, 0x7A7A7A);
        // The modifier scales with the level: -0.2 × (amplifier + 1) of the total armor.
        addAttributeModifier(Attributes.ARMOR,
                ResourceLocation.fromNamespaceAndPath("renribex", "effect.armor_break"),
                -0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }
}
