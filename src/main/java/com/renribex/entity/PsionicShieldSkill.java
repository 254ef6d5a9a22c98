/*
 * Provides the shield skill. When the orc drops below 40% health with no shield active, activate
 * sets 160 shield ticks on the mob, starts a 300-tick cooldown and draws a ring of particles.
 * While shieldTicks stays positive, PsionicOrcEntity.hurt scales other sources' damage through
 * applyReduction.
 */
package com.renribex.entity;

import net.minecraft.core.particles.DustParticleOptions;

/**
 * 心灵力场：
 * 立即使自身 8s 内受到的伤害降为 40%，持续期间护盾粒子。
 */
public class PsionicShieldSkill extends PsionicSkill {
    public static final int SHIELD_DURATION_TICKS = 20 * 8;
    private static final float REDUCTION = 0.40f; // 减伤 60%

    public PsionicShieldSkill() { super(300); } // 15s 冷却

    @Override
    public boolean condition(PsionicOrcEntity mob, net.minecraft.world.entity.LivingEntity target) {
        // With max health 50, this triggers below 20 health, and an active shield blocks casting
        // it again.
        return !mob.hasShield() && mob.getHealth() < mob.getMaxHealth() * 0.4f;
    }

    @Override
    public void activate(PsionicOrcEntity mob, net.minecraft.world.entity.LivingEntity target) {
        resetCooldown();
        mob.setShieldTicks(SHIELD_DURATION_TICKS);
        mob.playSound(net.minecraft.sounds.SoundEvents.EVOKER_CAST_SPELL, 1.0f, 1.5f);
        if (mob.level() instanceof net.minecraft.server.level.ServerLevel sl) {
            DustParticleOptions p = new DustParticleOptions(new org.joml.Vector3f(0.4F, 1.0F, 0.5F), 1.5F);
            double cy = mob.getY() + mob.getBbHeight() * 0.5;
            // 24 particles at 15-degree steps form an ellipse, 0.7 wide horizontally and 0.35 tall
            // vertically, around the body centre.
            for (int i = 0; i < 24; i++) {
                double a = (double) i / 24 * Math.PI * 2;
                sl.sendParticles(p, mob.getX() + Math.cos(a) * 0.7, cy + Math.sin(a) * 0.35, mob.getZ() + Math.sin(a) * 0.7, 0, 0, 0, 0, 0);
            }
        }
    }

    /** 计算减伤后的伤害。 */
    public static float applyReduction(float damage) {
        return damage * REDUCTION;
    }
}
