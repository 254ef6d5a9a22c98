/*
 * Grenade variant that only configures its GrenadeEntity base through five overridden hooks: an
 * 8-block radius, 55 flat damage, a 0.30 health ratio, a 1.6 visual scale and its own damage type.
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

public class DoomGrenadeEntity extends GrenadeEntity {

    private static final double RADIUS         = 8.0;
    private static final float  FLAT_DAMAGE    = 55f;
    private static final float  HP_RATIO       = 0.30f;
    private static final float  VISUAL_SCALE   = 1.6f;

    /**
     * The damage type renribex:doom_grenade has to be registered from the mod's data, or this
     * key cannot be resolved to a damage type.
     */
    private static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("renribex", "doom_grenade"));

    /**
     * Used when the entity type creates the grenade, for example when it is loaded from a save.
     */
    public DoomGrenadeEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    /** Creates a grenade thrown by the given owner. */
    public DoomGrenadeEntity(Level level, LivingEntity owner) {
        // Uses the registered DOOM_GRENADE type for a grenade thrown by an owner.
        super(ModEntities.DOOM_GRENADE.get(), owner, level);
    }

    /**
     * Lets subclasses pass their own entity type while keeping these hook values.
     */
    protected DoomGrenadeEntity(EntityType<? extends ThrowableProjectile> type,
                                LivingEntity owner, Level level) {
        super(type, owner, level);
    }

    /**
     * Each hook returns its constant unchanged, so the values are the same for every grenade of
     * this class.
     */
    @Override protected double explosionRadius()        { return RADIUS; }
    @Override protected float  flatDamage()             { return FLAT_DAMAGE; }
    @Override protected float  hpRatio()                { return HP_RATIO; }
    @Override protected float  visualScale()            { return VISUAL_SCALE; }
    @Override protected ResourceKey<DamageType> damageType() { return DAMAGE_TYPE; }
}
