package com.renribex.event;

import com.renribex.item.ChaliceSouls;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

// Soul growth from kills. A player who kills something whose max health exceeds the killer's own
// max health adds a kill to the Chalice found in their inventory, and is told when its rank rises.
@EventBusSubscriber(modid = "renribex")
public class ChaliceSoulHandler {

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Kills are only counted on the server, so a kill is never added twice.
        if (event.getEntity().level().isClientSide()) return;
        LivingEntity victim = event.getEntity();
        // This is the entity the damage is credited to, so a player's projectile kills count.
        // Kills by tamed mobs or other entities do not.
        Entity killer = event.getSource().getEntity();
        if (!(killer instanceof Player player)) return;
        if (victim == player) return;
        // "More HP than the killer" gate.
        if (victim.getMaxHealth() <= player.getMaxHealth()) return;

        ItemStack chalice = ChaliceSouls.findInInventory(player);
        if (chalice.isEmpty()) return;
        int beforeRank = ChaliceSouls.rank(chalice);
        int afterRank = ChaliceSouls.addKill(chalice);
        if (afterRank > beforeRank) {
            // bonusPercent is read after addKill, so the message shows the new rank's bonus.
            player.displayClientMessage(Component.translatable(
                    "message.renribex.chalice.soul_rank_up",
                    ChaliceSouls.bonusPercent(chalice)), false);
        }
    }
}
