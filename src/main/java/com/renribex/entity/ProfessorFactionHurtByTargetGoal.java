/*
 * Retaliation goal that acts like the vanilla hurt-by goal, except it never takes a faction mob,
 * the Professor or a player as the target, even when one of them made the attack.
 */
package com.renribex.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

/**
 * Retaliation goal for Professor faction mobs that never strikes back at
 * the Professor, other faction mobs, or players.
 */
public class ProfessorFactionHurtByTargetGoal extends HurtByTargetGoal {

    public ProfessorFactionHurtByTargetGoal(PathfinderMob mob) {
        super(mob);
    }

    /**
     * Each exclusion returns false before the inherited targeting conditions are checked, so those
     * conditions cannot let an excluded entity through.
     */
    @Override
    protected boolean canAttack(LivingEntity potentialTarget, TargetingConditions targetPredicate) {
        if (potentialTarget instanceof ProfessorFactionMob) return false;
        if (potentialTarget instanceof SmilingProfessorEntity) return false;
        if (potentialTarget instanceof Player) return false;
        return super.canAttack(potentialTarget, targetPredicate);
    }
}
