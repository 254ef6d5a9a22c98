package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.entity.ProfessorFactionMob;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.slf4j.Logger;

/**
 * Removes a Professor faction mob from whatever vehicle it is riding when a
 * player right-clicks it, plays a quiet lead-knot cue and logs what it left.
 *
 * <h3>Operations note — receiveCanceled</h3>
 * Registered with {@code receiveCanceled = true} so the dismount still happens
 * even if another handler cancels the interact.
 *
 * <p>The interact itself is never cancelled here.</p>
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorDismountHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent(receiveCanceled = true)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Both checks are needed: the faction check picks which mobs are handled, and the Mob
        // pattern gives a typed handle for the rest of the method.
        if (!(event.getTarget() instanceof ProfessorFactionMob)) return;
        if (!(event.getTarget() instanceof Mob mob)) return;
        // Clicks on faction mobs that are not riding anything go on untouched.
        if (!mob.isPassenger()) return;

        Player player = event.getEntity();
        if (player.level().isClientSide) return; // server-side only

        // After stopRiding() the mob is off the mount, so snapshot the vehicle
        // BEFORE detaching or it logs as null.
        // Then detach, play a quiet lead-knot "unharness" cue, and log it.
        Entity vehicle = mob.getVehicle();
        mob.stopRiding();
        // A null player means no listener is left out, so the clicking player hears the cue too.
        mob.level().playSound(null, mob.blockPosition(),
                SoundEvents.LEASH_KNOT_BREAK, SoundSource.NEUTRAL, 0.6f, 1.2f);

        // The int casts cut toward zero, so x = -3.7 logs as -3, not -4.
        LOGGER.info("[Dismount] {} at ({}, {}, {}) left {} ({}) by player {}",
                mob.getType().builtInRegistryHolder().key().location(),
                (int) mob.getX(), (int) mob.getY(), (int) mob.getZ(),
                vehicle == null ? "?" : vehicle.getType().builtInRegistryHolder().key().location(),
                vehicle == null ? "?" : vehicle.getClass().getName(),
                player.getName().getString());
    }
}
