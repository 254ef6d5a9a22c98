/*
 * A light melee orc drawn through GeckoLib but with no animation controllers. createAttributes and
 * entityTypeBuilder supply the stats and entity type that registration needs. registerGoals makes
 * chasing and hitting outrank scavenging and wandering. Targets are picked from whoever hurt it
 * first, then players, then hostile mobs that are not orcs, then iron golems. It never burns in
 * daylight.
 */
package com.renribex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 摇绳小怪：goblin captain swings these sailors in around and behind its target, and drops more
 * when it dies. A light melee orc with no gun, that closes in and hits.
 */
public class OrcSailorSwingRopeEntity extends OrcBaseEntity implements MeleeOrcMob, SeaOrcMob, GeoEntity {

    /**
     * Each instance has its own cache, which getAnimatableInstanceCache returns to GeckoLib to
     * hold this mob's animation state.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public OrcSailorSwingRopeEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Gives 20 health, 5 melee damage and no armor or knockback resistance. A follow range of
        // 24 limits how far away targets are picked and pursued.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.ATTACK_SPEED, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    /** Tracked to 10 chunks; ModEntities adds no range of its own. */
    public static EntityType.Builder<OrcSailorSwingRopeEntity> entityTypeBuilder() {
        // Hitbox is 0.6 blocks wide and 1.95 tall.
        return EntityType.Builder.of(OrcSailorSwingRopeEntity::new, MobCategory.MONSTER)
                .sized(0.6f, 1.95f)
                .clientTrackingRange(10);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // At priority 1 the attack goal runs ahead of scavenging at priority 2, so while it has a
        // target it fights rather than scavenges. The true flag keeps it chasing even when it
        // loses sight of the target, and 1.2 speeds up its movement while attacking.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(2, new OrcScavengeGoal(this));
        // Wandering at normal speed only runs when no higher goal is active.
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // Whoever last hurt it is chosen before any of the searches below.
        this.targetSelector.addGoal(1, new OrcHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Hostile mobs are targets too, but never other orcs.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, true,
                target -> target instanceof Enemy && !(target instanceof OrcMob)));
        // Iron golems come last, so they are picked only when no attacker, player or hostile
        // non-orc mob qualifies.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    @Override
    public boolean isSunBurnTick() {
        // Always false, so this mob never catches fire in sunlight.
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the one cache created with the instance; GeckoLib reads it on each call.
        return cache;
    }
}
