package com.renribex.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Reckon Yer Got Ammo: TaczAmmoKeepHandler keeps held guns full while it lasts.
 */
public class ReckonYerGotAmmoEffect extends MobEffect {

    public ReckonYerGotAmmoEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xD4A017);
    }
}
