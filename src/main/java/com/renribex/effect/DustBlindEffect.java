package com.renribex.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Dust Blind: shown on mobs blinded by a dust cloud. The cloud itself drops their player targets.
 */
public class DustBlindEffect extends MobEffect {

    public DustBlindEffect() {
        super(MobEffectCategory.HARMFUL, 0xC9A74A);
    }
}
