package com.renribex.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Technological Inspiration: wasteland orcs near an inspired player count them toward their evolution.
 */
public class TechnologicalInspirationEffect extends MobEffect {

    public TechnologicalInspirationEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x3FA9F5);
    }
}
