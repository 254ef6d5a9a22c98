/*
 * Adds damage on the server to direct melee hits whose attacker holds a spatial energy weapon in
 * the main hand, sized from the target's health before the hit lands.
 */
package com.renribex.event;

import com.renribex.item.SpatialEnergyWeapon;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Spatial energy weapons: every melee hit deals an extra 15% of the target's current health. */
@EventBusSubscriber(modid = "renribex")
public class SpatialSwordHandler {

    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        DamageSource src = event.getSource();
        // Projectile, magic and other damage types fail this check, so only direct swings get the
        // bonus.
        if (!src.is(DamageTypes.PLAYER_ATTACK) && !src.is(DamageTypes.MOB_ATTACK)) return;
        if (!(src.getEntity() instanceof LivingEntity attacker)) return;

        ItemStack main = attacker.getMainHandItem();
        if (!(main.getItem() instanceof SpatialEnergyWeapon)) return;

        LivingEntity target = event.getEntity();
        if (!target.isAttackable()) return;

        // For example, a target at 40 health takes 6 extra on top of the base amount; at 0 health
        // nothing is added.
        float bonus = target.getHealth() * 0.15f;
        if (bonus > 0) {
            event.setAmount(event.getAmount() + bonus);
        }
    }
}
