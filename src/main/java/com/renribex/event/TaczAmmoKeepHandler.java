package com.renribex.event;

import com.renribex.ModEffects;
import com.renribex.compat.tacz.TaczAmmoCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Honours the "Reckon yer got ammo" effect for tacz guns held in either hand,
 * using {@link com.renribex.compat.tacz.TaczAmmoCompat} to read and write
 * the ammo count.
 *
 * <p>It keeps a simple soft high-water mark: per held tacz gun, the highest
 * ammo count seen while the effect is active. A decrease is treated as a shot
 * and reverted to the mark; an increase is treated as a reload and becomes the
 * new mark.
 *
 * <p>{@link TaczAmmoCompat#available()} is checked every tick before anything
 * else, so without tacz this is a no-op. Mark entries are cleared on logout and
 * whenever the effect lapses.
 */
@EventBusSubscriber(modid = "renribex")
public class TaczAmmoKeepHandler {

    /** Per player, per held gun ("slot:gunId"), the soft ammo high-water mark. */
    private static final Map<UUID, Map<String, Integer>> BASELINE = new HashMap<>();

    /**
     * Server side only. Without tacz it returns before the effect check, so existing marks are
     * left alone.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;
        if (!TaczAmmoCompat.available()) return;
        UUID id = player.getUUID();
        // Dropping the marks when the effect is absent means the next activation starts from the
        // gun's count at that moment.
        if (player.getEffect(ModEffects.RECKON_YER_GOT_AMMO) == null) {
            BASELINE.remove(id);
            return;
        }
        keepFull(player, player.getMainHandItem(), "main");
        keepFull(player, player.getOffhandItem(), "off");
    }

    private static void keepFull(Player player, ItemStack stack, String slot) {
        if (stack.isEmpty()) return;
        if (TaczAmmoCompat.gunOf(stack) == null) return;
        int cur = TaczAmmoCompat.ammo(stack);
        // A negative count is treated as unreadable, so the gun is left alone.
        if (cur < 0) return;
        Map<String, Integer> perGun = BASELINE.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        // Keyed by hand and gun key, so moving a gun to the other hand starts a fresh mark.
        // Another gun with the same key in the same hand takes over the existing mark.
        String key = slot + ":" + TaczAmmoCompat.gunKey(stack);
        Integer base = perGun.get(key);
        // An equal count writes nothing. Only a drop below the mark restores it.
        if (base != null && cur <= base) {
            if (cur < base) TaczAmmoCompat.setAmmo(stack, base);
        } else {
            // First sight of this gun, or a reload ticked the count up:
            // accept the current amount as the new free-ammo mark.
            perGun.put(key, cur);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        BASELINE.remove(event.getEntity().getUUID());
    }
}
