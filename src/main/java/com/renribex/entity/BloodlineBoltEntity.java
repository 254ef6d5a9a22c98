/*
 * Projectile that ignores the damage value given to shoot and instead deals, per target, 6 plus
 * 20% of that target's current health. On the server it then applies the ACCUSATION effect to
 * whatever living entity it struck, and it loops an idle animation.
 */
package com.renribex.entity;

import com.renribex.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BloodlineBoltEntity extends OrcBulletEntity implements GeoEntity {
    public static final float BOLT_BASE_DAMAGE = 6.0F;
    public static final float BOLT_CURRENT_HEALTH_RATIO = 0.20F;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BloodlineBoltEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle", 0, state ->
            state.setAndContinue(RawAnimation.begin().thenLoop("idle"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void shoot(Entity owner, Vec3 startPos, Vec3 dir, double damage) {
        // Passes 0 as the base damage; the amount dealt comes from computeDamage.
        super.shoot(owner, startPos, dir, 0D);
    }

    @Override
    protected float computeDamage(LivingEntity target) {
        // Example: a target at 40 health takes 6 + 40 × 0.2 = 14.
        return BOLT_BASE_DAMAGE + target.getHealth() * BOLT_CURRENT_HEALTH_RATIO;
    }

    @Override
    protected void onImpact(Vec3 hitPos, LivingEntity hitEntity) {
        super.onImpact(hitPos, hitEntity);
        // No effect on the client or when no living entity was hit.
        if (hitEntity == null || level().isClientSide()) return;
        // 160 ticks is 8 seconds at amplifier 0, not ambient, with particles and icon shown.
        hitEntity.addEffect(new MobEffectInstance(ModEffects.ACCUSATION, 160, 0, false, true, true));
    }
}
