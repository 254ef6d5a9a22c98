/*
 * Grenade variant that keeps every step of the base explosion and changes only its numbers: a
 * 10-block radius, 30 flat damage, particle scale 1.35 and its own damage type. Example: a target
 * 5 blocks away gets ratio 0.5 and 15 damage, and beyond about 9.83 blocks damage falls under the
 * 0.5 minimum, leaving only knockback.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;

/**
 * 高爆手雷 — 在 {@link GrenadeEntity} 之上放大范围：
 * 半径 10 格 / 固定伤害 30 / 视觉 1.35 倍。
 * 余下一切（引信 / 击退 / 起爆流程 / 友方免疫）一律继承基类。
 */
public class HighExplosiveGrenadeEntity extends GrenadeEntity {

    private static final double RADIUS = 10.0;
    private static final float DAMAGE = 30.0f;
    private static final float VISUAL_SCALE = 1.35f;

    private static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("renribex", "high_explosive_grenade"));

    public HighExplosiveGrenadeEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Uses the protected base constructor so the entity is created with this subclass's registered
     * type.
     */
    public HighExplosiveGrenadeEntity(Level level, LivingEntity owner) {
        super(ModEntities.HIGH_EXPLOSIVE_GRENADE.get(), owner, level);
    }

    @Override
    protected double explosionRadius() {
        return RADIUS;
    }

    @Override
    protected float flatDamage() {
        return DAMAGE;
    }

    @Override
    protected float visualScale() {
        return VISUAL_SCALE;
    }

    @Override
    protected ResourceKey<DamageType> damageType() {
        return DAMAGE_TYPE;
    }
}
