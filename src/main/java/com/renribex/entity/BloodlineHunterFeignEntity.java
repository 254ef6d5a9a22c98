/*
 * Immobile, persistent mob with 1 health that counts down 200 server ticks and then spawns a fresh
 * OrcBloodlineHunterEntity at full health in its place before removing itself. Only damage whose
 * direct source is a living, non-projectile entity reaches it, so such a hit can kill it before
 * the countdown ends. In the final 40 ticks it emits spore particles; it gives no experience and
 * is not treated as an enemy.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BloodlineHunterFeignEntity extends Mob implements GeoEntity {
    public static final int REVIVE_TICKS = 200;

    private static final double BASE_MAX_HEALTH = 1;
    private static final float BB_WIDTH = 1.4F;
    private static final float BB_HEIGHT = 0.65F;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private int reviveCountdown = REVIVE_TICKS;

    public BloodlineHunterFeignEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Marked persistent so it is not despawned before the countdown ends.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 1 max health, zero movement speed and full knockback resistance keep it in place and
        // easy to finish off.
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
            .add(Attributes.MOVEMENT_SPEED, 0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1D);
    }

    public static EntityType.Builder<BloodlineHunterFeignEntity> entityTypeBuilder() {
        return EntityType.Builder.of(BloodlineHunterFeignEntity::new, MobCategory.CREATURE)
            .sized(BB_WIDTH, BB_HEIGHT);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Projectile hits, and any damage with no direct living entity such as falls, fire or the
        // environment, are refused; only direct hits by living entities reach super.hurt.
        if (source.getDirectEntity() instanceof Projectile) return false;
        if (!(source.getDirectEntity() instanceof LivingEntity)) return false;
        return super.hurt(source, amount);
    }

    @Override
    public void tick() {
        super.tick();
        // The countdown and the respawn run only on the server.
        if (level().isClientSide()) return;

        if (reviveCountdown > 0) {
            reviveCountdown--;
            // Checked after the decrement, so the bursts fire at 35, 30 and so on down to 0, eight
            // in all, the last on the tick before the hunter appears.
            if (reviveCountdown < 40 && reviveCountdown % 5 == 0 && level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.CRIMSON_SPORE, getX(), getY() + 0.4, getZ(),
                    6, 0.3, 0.2, 0.3, 0.02);
            }
            return;
        }
        // Reached on the first tick after the countdown hits 0, i.e. on the 201st server tick.
        respawnHunter();
    }

    private void respawnHunter() {
        // Outside a server level it only removes itself.
        if (!(level() instanceof ServerLevel sl)) { discard(); return; }
        OrcBloodlineHunterEntity hunter = ModEntities.ORC_BLOODLINE_HUNTER.get().create(sl);
        if (hunter != null) {
            // Takes this entity's position and yaw, with pitch 0.
            hunter.moveTo(getX(), getY(), getZ(), getYRot(), 0);
            hunter.setHealth(hunter.getMaxHealth());
            sl.addFreshEntity(hunter);
            sl.sendParticles(ParticleTypes.CRIMSON_SPORE, getX(), getY() + 0.5, getZ(),
                24, 0.4, 0.3, 0.4, 0.05);
            level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 0.7F, 1.2F);
        }
        // Removed whether or not the hunter could be created.
        discard();
    }

    /**
     * Together with canBeSeenAsEnemy below, it gives no experience and is skipped by
     * enemy-targeting checks.
     */
    @Override
    public boolean shouldDropExperience() { return false; }

    @Override
    public boolean canBeSeenAsEnemy() { return false; }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "anim", 0,
            state -> state.setAndContinue(RawAnimation.begin().thenLoop("眨眼"))));
    }
}
