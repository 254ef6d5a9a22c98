package com.renribex.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * The gun of a submarine turret: an invisible, unhurtable part that rides its OrcTurretEntity.
 * The turret places it at the muzzle and fires from its position. Once it no longer rides a
 * turret it removes itself.
 */
public class OrcTurretWeaponEntity extends PathfinderMob implements OrcMob {

    /** Ticks a weapon may spend off a turret, enough for the turret to mount it after spawning. */
    private static final int UNMOUNTED_GRACE_TICKS = 20;

    private int unmountedTicks = 0;

    public OrcTurretWeaponEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.setNoAi(true);
        this.setNoGravity(true);
        this.setInvisible(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    public static EntityType.Builder<OrcTurretWeaponEntity> entityTypeBuilder() {
        return EntityType.Builder.of(OrcTurretWeaponEntity::new, MobCategory.MISC)
                .sized(0.5F, 0.5F);
    }

    /** The turret takes the hits; its gun cannot be hurt. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) return;
        if (this.getVehicle() instanceof OrcTurretEntity) {
            unmountedTicks = 0;
        } else if (++unmountedTicks > UNMOUNTED_GRACE_TICKS) {
            this.discard();
        }
    }
}
