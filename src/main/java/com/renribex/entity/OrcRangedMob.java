package com.renribex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Shared base for ranged orcs. The default goals shoot from createRangedGoal(), which fires every
 * getRangedInterval() ticks; subclasses override either, or registerGoals as a whole.
 */
public abstract class OrcRangedMob extends OrcBaseEntity implements RangedAttackMob {

    /** Default reach of the ranged goal, in blocks. */
    private static final float RANGED_REACH = 16.0F;

    protected OrcRangedMob(EntityType<? extends OrcRangedMob> type, Level level) {
        super(type, level);
    }

    /** Ticks between shots; 40 = 2 s unless a subclass says otherwise. */
    protected int getRangedInterval() {
        return 40;
    }

    protected Goal createRangedGoal() {
        return new OrcRangedAttackGoal(this, 1.0, getRangedInterval(), RANGED_REACH);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new OrcScavengeGoal(this));
        this.goalSelector.addGoal(2, createRangedGoal());
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Hostile mobs are targets too, but never other orcs.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, true,
                target -> target instanceof Enemy && !(target instanceof OrcMob)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }
}
