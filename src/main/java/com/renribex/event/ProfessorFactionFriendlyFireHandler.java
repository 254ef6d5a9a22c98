package com.renribex.event;

import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.SmilingProfessorEntity;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Two protections for the Professor faction:
 *
 * <ol>
 *   <li>Damage dealt directly or indirectly by a faction mob or a Professor
 *       to a player, a faction mob, or a Professor is cancelled.</li>
 *   <li>Non-explosion damage to any faction mob is reduced by its stored
 *       armor bonus, but never below 1.</li>
 * </ol>
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorFactionFriendlyFireHandler {

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        var src = event.getSource();
        var indirect = src.getEntity();
        var direct = src.getDirectEntity();

        // Either the owner or the direct hitter counts, so an arrow fired by a faction mob is
        // treated as faction damage.
        boolean fromFaction = (indirect instanceof ProfessorFactionMob)
                || (indirect instanceof SmilingProfessorEntity)
                || (direct instanceof ProfessorFactionMob)
                || (direct instanceof SmilingProfessorEntity);

        if (fromFaction) {
            var target = event.getEntity();
            if (target instanceof Player
                    || target instanceof ProfessorFactionMob
                    || target instanceof SmilingProfessorEntity) {
                // Cancelled hits return early and never reach the armor reduction.
                event.setCanceled(true);
                return;
            }
        }

        // Armor reduction for our own faction mobs.
        if (event.getEntity() instanceof ProfessorFactionMob) {
            // A missing key reads as 0, so untagged mobs take full damage.
            int bonus = event.getEntity().getPersistentData()
                    .getInt("renribex_armor_bonus");
            if (bonus > 0 && !src.is(DamageTypeTags.IS_EXPLOSION)) {
                // 5 damage with bonus 3 becomes 2. 3 with bonus 5 becomes 1. Any hit reduced here
                // deals at least 1, even one that arrived below 1.
                event.setAmount(Math.max(1f, event.getAmount() - bonus));
            }
        }
    }
}
