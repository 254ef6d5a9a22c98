package com.renribex.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Battle-Hardened Veteran: the reward mark given after the ascension cinematic. It does nothing by itself.
 */
public class BattleHardenedVeteranEffect extends MobEffect {

    public BattleHardenedVeteranEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xB08D57);
    }
}
