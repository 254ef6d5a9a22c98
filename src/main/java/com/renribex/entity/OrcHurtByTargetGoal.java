/*
 * Picks the mob's attacker as its target when hurt, except when that attacker is an orc, so hits
 * between orcs never make them turn on each other through this goal.
 */
package com.renribex.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class OrcHurtByTargetGoal extends HurtByTargetGoal {

    public OrcHurtByTargetGoal(PathfinderMob mob) {
        super(mob);
    }

    @Override
    protected boolean canAttack(LivingEntity target, TargetingConditions conditions) {
        // Never retaliate against orcs.
        if (target instanceof OrcMob) return false;
        // Attackers that are not orcs still have to pass the standard hurt-by checks and targeting
        // conditions.
        return super.canAttack(target, conditions);
    }
}
