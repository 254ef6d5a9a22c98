package com.renribex.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Invisible anchor kept by a speedboat 18 blocks fore and aft of its hull; the boat moves it every
 * tick. It cannot be hurt, and once its boat is gone (or was never set, as after a reload) it
 * removes itself; the boat makes fresh anchors.
 */
public class OrcShipAnchorEntity extends PathfinderMob implements OrcMob {

    private OrcSpeedboatEntity boat;

    public OrcShipAnchorEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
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

    public void setBoat(OrcSpeedboatEntity boat) {
        this.boat = boat;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide && (boat == null || !boat.isAlive())) {
            this.discard();
        }
    }
}
