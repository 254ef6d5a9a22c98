package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Thrown knife of the goblin thrower. It flies like a snowball, deals the damage the thrower set on
 * the first entity it hits, and is gone on any hit. An orc's knife passes through other orcs.
 */
public class ThrowingKnifeEntity extends ThrowableProjectile implements GeoEntity {

    /** Despawns after 100 ticks (5 s) if it never hits anything. */
    private static final int MAX_LIFE = 100;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Damage on hit. Set by the thrower via {@link #setDamage}. */
    private float damage = 4.0F;

    public ThrowingKnifeEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    /** Placed at the thrower's eyes, with the thrower as owner. */
    public ThrowingKnifeEntity(Level level, LivingEntity owner) {
        super(ModEntities.THROWING_KNIFE.get(), owner, level);
    }

    /** Shared constructor for subclasses with their own type. */
    protected ThrowingKnifeEntity(EntityType<? extends ThrowableProjectile> type, LivingEntity owner, Level level) {
        super(type, owner, level);
    }

    public void setDamage(float damage) { this.damage = damage; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // No synched data — damage is only read on the server.
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && this.tickCount > MAX_LIFE) discard();
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // The owner is never hit, and an orc's knife never hits orcs.
        if (target == this.getOwner()) return false;
        if (this.getOwner() instanceof OrcMob && target instanceof OrcMob) return false;
        return super.canHitEntity(target);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (this.level().isClientSide) return;
        Entity target = result.getEntity();
        target.hurt(level().damageSources().thrown(this, this.getOwner()), this.damage);
        this.playSound(SoundEvents.ARROW_HIT_PLAYER, 0.5F, 1.4F);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // Entity and block hits both end the knife.
        if (!this.level().isClientSide) this.discard();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
