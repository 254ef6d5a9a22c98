/*
 * Cancels incoming damage tagged as fall damage when the target is a ProfessorFactionMob; other
 * entities and damage types pass through unchanged.
 */
package com.renribex.event;

import com.renribex.entity.ProfessorFactionMob;

import net.minecraft.tags.DamageTypeTags;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Cancels fall damage on Professor faction mobs.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorFactionProtectionHandler {

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ProfessorFactionMob)) return;
        var src = event.getSource();
        // Cancelling, rather than lowering the amount, drops the whole hit, so the armor-bonus
        // reduction elsewhere never matters for falls.
        if (src.is(DamageTypeTags.IS_FALL)) {
            event.setCanceled(true);
        }
    }
}
