package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.ModItems;
import com.renribex.entity.ScrapEvolvable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.slf4j.Logger;

/**
 * Right-clicking a scrap-evolvable mob with ORC scrap consumes one scrap (unless
 * in creative mode) and tries to evolve the mob. A level-up sound plays on success,
 * an extinguish sound on failure.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorScrapEvolveHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof ScrapEvolvable evolvable)) return;
        // Only mobs can be evolved.
        if (!(event.getTarget() instanceof Mob mob)) return;
        Player player = event.getEntity();
        if (player.level().isClientSide) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        ItemStack held = player.getMainHandItem();
        // Only the main hand is checked, so scrap in the off hand does nothing.
        if (!held.is(ModItems.ORC_SCRAP.get())) return;
        // Checked before any scrap is taken, so an ineligible mob costs nothing and the vanilla
        // interaction goes ahead. instabuild is true in creative mode, where the stack is left
        // untouched.
        if (!evolvable.canScrapEvolve()) return;
        // The scrap is consumed before the evolve attempt, even if it fails.
        if (!player.getAbilities().instabuild) held.shrink(1);

        boolean evolved = evolvable.tryScrapEvolve();
        if (evolved) {
            // A null player sends the sound to everyone nearby, the clicking player included.
            mob.level().playSound(null, mob.blockPosition(),
                    SoundEvents.PLAYER_LEVELUP,
                    SoundSource.NEUTRAL, 0.7F, 1.5F);
        } else {
            // Evolve failed: play a fizzle sound.
            mob.level().playSound(null, mob.blockPosition(),
                    SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.NEUTRAL, 0.6F, 1.2F);
        }

        // Logged for every attempt, successful or not. Only this path cancels the interaction.
        LOGGER.info("[ScrapEvolve] {} at ({}, {}, {}) by player {} ; evolved={}",
                mob.getType().builtInRegistryHolder().key().location(),
                (int) mob.getX(), (int) mob.getY(), (int) mob.getZ(),
                player.getName().getString(), evolved);

        // Cancel the vanilla interaction.
        event.setCanceled(true);
    }
}
