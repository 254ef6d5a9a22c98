/*
 * Base for cooldown-gated skills: tickCooldown counts remaining down and canUse needs it at or
 * below zero before asking the subclass condition. Nothing here restarts the wait, so each
 * activate must call resetCooldown.
 */
package com.renribex.entity;

public abstract class PsionicSkill {
    protected final int cooldownTicks;
    /**
     * Starts at zero, so a new skill is ready at once.
     */
    private int remaining;

    protected PsionicSkill(int cooldownTicks) {
        this.cooldownTicks = cooldownTicks;
    }

    public boolean ready() { return remaining <= 0; }

    /** 是否满足使用条件（不包含冷却）。 */
    public abstract boolean condition(PsionicOrcEntity mob, net.minecraft.world.entity.LivingEntity target);

    /** 完整判定（冷却 + 条件）。 */
    public boolean canUse(PsionicOrcEntity mob, net.minecraft.world.entity.LivingEntity target) {
        return ready() && condition(mob, target);
    }

    public abstract void activate(PsionicOrcEntity mob, net.minecraft.world.entity.LivingEntity target);

    public void tickCooldown() { if (remaining > 0) remaining--; }
    protected void resetCooldown() { this.remaining = cooldownTicks; }
}
