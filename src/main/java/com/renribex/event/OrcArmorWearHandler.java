/*
 * Cuts the armor wear caused by orc attacks on players to a quarter of what the game applies. When
 * a player takes incoming damage from an orc, the durability damage of each armor slot is stored
 * per player. At the later damage stage of the same hit, that snapshot is taken out of the map and
 * compared with the armor's current wear. Three quarters of any new wear is then given back. The
 * incoming-damage handler must run before the damage-stage handler for the snapshot to exist.
 */
package com.renribex.event;

import com.renribex.entity.OrcBaseEntity;
import com.renribex.entity.OrcBulletEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "renribex")
public class OrcArmorWearHandler {

    private static final float ARMOR_WEAR_KEEP = 0.25F;

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.FEET,
            EquipmentSlot.LEGS,
            EquipmentSlot.CHEST,
            EquipmentSlot.HEAD
    };

    /**
     * Weak keys let an entry disappear once its player object is no longer referenced elsewhere;
     * each value holds one damage value per ARMOR_SLOTS index.
     */
    private static final Map<Player, int[]> SNAPSHOT = new WeakHashMap<>();

    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        // Clearing on non-orc damage stops a snapshot left from an earlier orc hit being applied
        // to this hit.
        if (!isOrcDamage(event.getSource())) { SNAPSHOT.remove(player); return; }
        SNAPSHOT.put(player, snapshotArmor(player));
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof Player player)) return;

        // Removing the snapshot consumes it, so each snapshot adjusts armor at most once.
        int[] before = SNAPSHOT.remove(player);
        if (before == null) return;

        for (int i = 0; i < ARMOR_SLOTS.length; i++) {
            EquipmentSlot slot = ARMOR_SLOTS[i];
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.isEmpty() || !stack.isDamageableItem()) continue;

            int cur = stack.getDamageValue();
            int lost = cur - before[i];
            if (lost <= 0) continue;

            // With a 0.25 keep fraction, a slot that gained 7 wear gets round(7 * 0.75) =
            // round(5.25) = 5 back, which leaves 2 wear.
            int refund = Math.round(lost * (1f - ARMOR_WEAR_KEEP));
            int newVal = cur - refund;
            if (newVal < 0) newVal = 0;
            stack.setDamageValue(newVal);
        }
    }

    private static int[] snapshotArmor(Player player) {
        int[] arr = new int[ARMOR_SLOTS.length];
        for (int i = 0; i < ARMOR_SLOTS.length; i++) {
            ItemStack stack = player.getItemBySlot(ARMOR_SLOTS[i]);
            // An empty slot records 0, so indices stay aligned with ARMOR_SLOTS.
            arr[i] = stack.isEmpty() ? 0 : stack.getDamageValue();
        }
        return arr;
    }

    private static boolean isOrcDamage(DamageSource src) {
        Entity direct = src.getDirectEntity();
        Entity attacker = src.getEntity();
        if (direct instanceof OrcBaseEntity || attacker instanceof OrcBaseEntity) return true;
        if (direct instanceof OrcBulletEntity) return true;
        if (direct instanceof Projectile proj && proj.getOwner() instanceof OrcBaseEntity) return true;
        return false;
    }
}
