/*
 * Routes exoskeleton cleanup and damage reduction through player events on the server. Unequipping
 * the exo chestplate, logging out or changing dimension each pass the ServerPlayer to
 * ExoskeletonGrappleHandler for reclaiming exo entities or discarding grapples. Incoming damage to
 * a player whose exo carries the chest hardened-armor module is scaled down by armor and
 * toughness.
 */
package com.renribex.event;

import com.renribex.item.exoskeleton.ExoskeletonModules;
import com.renribex.item.exoskeleton.OrcExoskeletonItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "renribex")
public class ExoskeletonEvents {
    /**
     * Upper bound on the fraction removed, so at least a quarter of incoming damage always
     * remains.
     */
    private static final double HARDENED_CAP = 0.75;

    /**
     * When a player's exo chestplate is removed or replaced by a non-exoskeleton item, reclaims the
     * player's exo entities.
     */
    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (event.getSlot() != EquipmentSlot.CHEST) return;
        if (player.level().isClientSide()) return;

        boolean wasExo = event.getFrom().getItem() instanceof OrcExoskeletonItem;
        boolean isExo = event.getTo().getItem() instanceof OrcExoskeletonItem;

        // Only an exo-to-non-exo change reclaims; swapping one exo for another does not, and an
        // empty slot counts as non-exo.
        if (wasExo && !isExo && player instanceof ServerPlayer serverPlayer) {
            ExoskeletonGrappleHandler.reclaimExoEntities(serverPlayer);
        }
    }

    /**
     * Discards the player's grapples on logout.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            ExoskeletonGrappleHandler.discardPlayerGrapples(serverPlayer);
        }
    }

    /**
     * Discards the player's grapples on dimension change.
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            ExoskeletonGrappleHandler.discardPlayerGrapples(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onPlayerHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        float amount = event.getAmount();
        // Zero or negative damage is left untouched.
        if (amount <= 0f) return;

        ItemStack exo = ExoskeletonGrappleHandler.getExo(player);
        if (exo.isEmpty()) return;
        // Reduction applies only when getExo returns a non-empty stack whose chest part has this
        // module.
        if (!ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST,
                ExoskeletonModules.byId("chest_hardened_armor"))) return;

        // Extra reduction from the player's armor and toughness, capped at HARDENED_CAP.
        double armor = player.getArmorValue();
        double toughness = player.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        // For example, armor 20 and toughness 8 give 8 × 0.02 + 8 × 0.02 = 0.32, so 10 damage
        // becomes 6.8; the cap is reached once armor / 2.5 + toughness totals 37.5.
        double reduction = (armor / 2.5) * 0.02 + toughness * 0.02;
        reduction = Math.min(reduction, HARDENED_CAP);
        // With no armor and no toughness the reduction is zero and the amount stays unchanged.
        if (reduction <= 0.0) return;

        // The reduction is proportional, so it removes the same share of small and large hits.
        event.setAmount(amount * (float) (1.0 - reduction));
    }
}
