package com.renribex.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Accusation: the mark a bloodline bolt leaves on its target. It does nothing by itself.
 */
public class AccusationEffect extends MobEffect {

    public AccusationEffect() {
        super(MobEffectCategory.HARMFUL, 0x8A0303);
    }
}
