package com.renribex.event;

import com.renribex.config.OrcConfig;
import com.renribex.entity.OrcMob;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Scales incoming damage dealt by orcs with the configured orc damage multiplier.
 *
 * <p>Hooking LivingIncomingDamageEvent applies the multiplier to every damage
 * source attributed to an orc via {@code getEntity()}, without touching the
 * orc entity classes.
 */
@EventBusSubscriber(modid = "renribex")
public final class OrcDamageHandler {

    private OrcDamageHandler() {}

    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        float multiplier = multiplier();
        // A multiplier of exactly 1.0 skips the rest of the handler.
        if (multiplier == 1.0F) {
            return; // no scaling configured
        }
        // only attributed damage sources count; non-attributed ones are skipped.
        Entity attacker = event.getSource().getEntity();
        // Projectile damage is scaled only when the source attributes it to an orc.
        if (!(attacker instanceof OrcMob)) {
            return;
        }
        // Example: 4 damage with multiplier 1.5 becomes 6; a multiplier of 0 zeroes it.
        event.setAmount(event.getAmount() * multiplier);
    }

    private static float multiplier() {
        // The config is read on every hit, so a changed value applies immediately.
        try {
            return OrcConfig.orcDamageMultiplier();
        } catch (IllegalStateException configNotLoaded) {
            // config not loaded yet: leave damage unscaled.
            return 1.0F;
        }
    }
}
