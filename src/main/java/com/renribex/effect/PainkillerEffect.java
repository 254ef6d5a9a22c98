/*
 * A beneficial effect that heals 1 point on the ticks chosen by shouldApplyEffectTickThisTick,
 * more often at higher levels.
 */
package com.renribex.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Painkiller: taken below half health; slowly restores 1 health every 50 ticks (faster at higher
 * levels).
 */
public class PainkillerEffect extends MobEffect {

    public PainkillerEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xF2F2F2);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // At full health nothing is healed, but the method still returns true so the effect stays
        // active.
        if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0f);
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // The interval halves with each level: 50, 25, 12, 6, 3, 1, then 0 from amplifier 6 on. At
        // 0 it heals every tick.
        int interval = 50 >> amplifier;
        return interval <= 0 || duration % interval == 0;
    }
}
