package com.renribex.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Dust Veil: given to players and allies inside a dust cloud. DustVeilHandler cuts projectile
 * damage through {@link #reduce}.
 */
public class DustVeilEffect extends MobEffect {

    /** Share of projectile damage that still lands: half. */
    private static final float KEPT = 0.5f;

    public DustVeilEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xDCB83D);
    }

    public static float reduce(float amount) {
        return amount * KEPT;
    }
}
