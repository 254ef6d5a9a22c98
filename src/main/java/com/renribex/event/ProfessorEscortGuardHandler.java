package com.renribex.event;

import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.SmilingProfessorEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * When a player who currently has the Professor escorting takes damage, the
 * first escorting Professor found reacts: it retaliates against the living
 * attacker (unless that attacker belongs to the Professor faction) and
 * comments on the player getting hurt.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorEscortGuardHandler {

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide) return;
        if (!(player.level() instanceof ServerLevel sl)) return;
        LivingEntity attacker = null;
        Entity src = event.getSource().getEntity();
        // A faction attacker is never a retaliation target, but the banter below still plays.
        if (src instanceof LivingEntity le && !(le instanceof ProfessorFactionMob)) {
            attacker = le;
        }
        // Find any Professor escorting this player on any server level.
        for (ServerLevel l : sl.getServer().getAllLevels()) {
            for (Entity e : l.getAllEntities()) {
                if (e instanceof SmilingProfessorEntity p
                        && p.isAlive() && p.isEscortingFor(player)) {
                    if (attacker != null) p.escortRetaliate(attacker);
                    // The cast holds because only server-side players get past the checks above.
                    p.playerHurtBanter((ServerPlayer) player,
                            event.getSource());
                    return;
                }
            }
        }
    }
}
