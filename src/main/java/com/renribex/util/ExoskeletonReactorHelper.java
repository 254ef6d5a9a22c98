package com.renribex.util;

import com.renribex.item.exoskeleton.ExoskeletonModules;
import com.renribex.item.exoskeleton.OrcExoskeletonItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Shared lookup for the {@code reactor_overload} chest module.
 *
 * Reactor Overload shortens the cooldowns of the wearer and their drones.
 * Callers pass in the owning entity; this helper checks whether that owner is
 * a player wearing an exoskeleton with the module installed on the chest.
 */
public final class ExoskeletonReactorHelper {

    /**
     * Cooldown multiplier when Reactor Overload is active (lower is
     * faster).
     */
    public static final float REACTOR_MULTIPLIER = 0.75F;

    private ExoskeletonReactorHelper() {
    }

    /**
     * {@code true} when {@code player} is wearing an exo with Reactor Overload
     * installed.
     */
    public static boolean hasReactorOverload(Player player) {
        if (player == null) {
            return false;
        }
        ItemStack exo = getExo(player);
        if (exo.isEmpty()) {
            return false;
        }
        // A null lookup means no module id is registered, so nobody gets the reduction. This is
        // not treated as an error.
        ExoskeletonModules.Module m = ExoskeletonModules.byId("reactor_overload");
        return m != null && ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, m);
    }

    /**
     * Drone attack-speed multiplier — {@code 0.75} when the drone's owner has
     * Reactor Overload, otherwise {@code 1.0}. The caller resolves the owner.
     */
    public static float droneAttackSpeedMultiplier(LivingEntity owner) {
        // Owners that aren't players fall through to 1.0, and so does null, because instanceof is
        // false for null.
        if (owner instanceof Player p && hasReactorOverload(p)) {
            // For example, a 20-tick cooldown scaled by 0.75 becomes 15 ticks.
            return REACTOR_MULTIPLIER;
        }
        return 1.0F;
    }

    /**
     * Active-item cooldown multiplier — same curve as the drone version. Kept
     * as a separate entry point so call-sites read naturally (
     * {@code activeItemCooldownMultiplier} vs {@code droneAttackSpeedMultiplier}).
     */
    public static float activeItemCooldownMultiplier(LivingEntity owner) {
        if (owner instanceof Player p && hasReactorOverload(p)) {
            return REACTOR_MULTIPLIER;
        }
        return 1.0F;
    }

    private static ItemStack getExo(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Only the chest slot is checked. Any other chest item gives EMPTY, which
        // hasReactorOverload reads as "no module".
        if (chest.getItem() instanceof OrcExoskeletonItem) {
            return chest;
        }
        return ItemStack.EMPTY;
    }
}
