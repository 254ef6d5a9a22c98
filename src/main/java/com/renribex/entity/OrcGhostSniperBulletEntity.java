package com.renribex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * The ghost orc's sniper round. It flies like an orc bullet but hits for a fixed SNIPER_DAMAGE;
 * the damage passed to shoot is ignored. OrcGhostSniperGoal only fires it at targets above 21
 * health, so one round never kills from full aim.
 */
public class OrcGhostSniperBulletEntity extends OrcBulletEntity {
    public static final float SNIPER_DAMAGE = 20.0F;

    public OrcGhostSniperBulletEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected float computeDamage(LivingEntity target) {
        return SNIPER_DAMAGE;
    }
}
