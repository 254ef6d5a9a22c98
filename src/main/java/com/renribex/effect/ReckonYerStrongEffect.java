/*
 * A beneficial effect that only adds a flat attack-damage modifier, which the game applies while
 * the effect is active and removes when it ends.
 */
package com.renribex.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Reckon Yer Strong: granted for orc kills; adds 3 attack damage per level.
 */
public class ReckonYerStrongEffect extends MobEffect {

    public ReckonYerStrongEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x9C2A1E);
        // ADD_VALUE adds 3 × (amplifier + 1) damage, so level 2 (amplifier 1) gives +6 attack
        // damage.
        addAttributeModifier(Attributes.ATTACK_DAMAGE,
                ResourceLocation.fromNamespaceAndPath("renribex", "effect.reckon_yer_strong"),
                3.0, AttributeModifier.Operation.ADD_VALUE);
    }
}
