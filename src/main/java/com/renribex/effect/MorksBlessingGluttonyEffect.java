package com.renribex.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Mork's Blessing (Gluttony): OrcEventHandler reads it to speed up eating, allow eating when full and heal on meals.
 */
public class MorksBlessingGluttonyEffect extends MobEffect {

    public MorksBlessingGluttonyEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x6DAA2C);
    }
}
