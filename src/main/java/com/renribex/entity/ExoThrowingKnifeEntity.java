package com.renribex.entity;

import com.renribex.ModEntities;
import com.renribex.util.PlayerSide;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;

/**
 * Knife thrown by the exoskeleton's thrown-weapon slot, three in a fan. It is the goblin knife on
 * the player's side: it never hits players or the player's allies.
 */
public class ExoThrowingKnifeEntity extends ThrowingKnifeEntity {

    public ExoThrowingKnifeEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    public ExoThrowingKnifeEntity(Level level, LivingEntity owner) {
        super(ModEntities.EXO_THROWING_KNIFE.get(), owner, level);
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        if (target instanceof Player || target instanceof PlayerAlly || PlayerSide.isFriendly(target)) return false;
        return super.canHitEntity(target);
    }
}
