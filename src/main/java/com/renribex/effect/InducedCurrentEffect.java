package com.renribex.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Induced Current: an EMP leaves a current in metal armor that shocks the wearer for 1 damage
 * every second (faster at higher levels).
 */
public class InducedCurrentEffect extends MobEffect {

    public InducedCurrentEffect() {
        super(MobEffectCategory.HARMFUL, 0x4FC3F7);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        entity.hurt(entity.damageSources().magic(), 1.0f);
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // 20 ticks at level 1, 10 at level 2, never below every tick.
        int interval = 20 >> amplifier;
        return interval <= 0 || duration % interval == 0;
    }
}
