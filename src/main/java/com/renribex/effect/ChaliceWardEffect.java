/*
 * A beneficial effect whose only behaviour is a flat armor modifier, which the game adds while the
 * effect lasts and removes when it ends.
 */
package com.renribex.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Chalice Ward: from the blood chalice; adds 4 armor per level while it lasts.
 */
public class ChaliceWardEffect extends MobEffect {

    public ChaliceWardEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x7B1FA2);
        // ADD_VALUE adds 4 × (amplifier + 1) armor points, so level 3 (amplifier 2) gives +12.
        addAttributeModifier(Attributes.ARMOR,
                ResourceLocation.fromNamespaceAndPath("renribex", "effect.chalice_ward"),
                4.0, AttributeModifier.Operation.ADD_VALUE);
    }
}
