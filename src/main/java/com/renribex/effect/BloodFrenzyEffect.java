/*
 * A beneficial effect whose only behaviour is an attack-speed modifier, which the game applies
 * while the effect is active and removes when it ends.
 */
package com.renribex.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Blood Frenzy: from the blood chalice; attacks come 20% faster per level.
 */
public class BloodFrenzyEffect extends MobEffect {

    public BloodFrenzyEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xB0101E);
        // The 0.2 is scaled by amplifier + 1 and multiplies the total, so level 2 gives ×1.4 and
        // an attack speed of 4.0 becomes 5.6.
        addAttributeModifier(Attributes.ATTACK_SPEED,
                ResourceLocation.fromNamespaceAndPath("renribex", "effect.blood_frenzy"),
                0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }
}
