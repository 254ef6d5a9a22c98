/*
 * Reads the persistent boolean flag on each impacting projectile and, only for flagged projectiles
 * hitting a living entity, cancels the event when isOurSide accepts the victim.
 */
package com.renribex.event;

import com.renribex.entity.PlayerAlly;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.util.PlayerSide;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * 정신 반사(mind_reflected) 표시가 붙은 발사체가 우리편(교수 진영 엔피시·플레이어·플레이어동맹·우호 mob)에
 * 맞으면 임팩트를 cancel. 적에게는 그대로 맞음.
 */
@EventBusSubscriber(modid = "renribex")
public final class MindReflectHandler {

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        // Unflagged projectiles return here, so ordinary shots are never touched; an absent key
        // reads as false.
        if (!projectile.getPersistentData().getBoolean("renribex_mind_reflected")) return;
        // Block hits and misses pass through unchanged, since only entity hits are filtered.
        if (!(event.getRayTraceResult() instanceof EntityHitResult ehr)) return;
        if (!(ehr.getEntity() instanceof LivingEntity victim)) return;

        // 우리편이면 cancel — 기본 임팩트 데미지가 안 가게.
        if (isOurSide(victim)) {
            event.setCanceled(true);
        }
    }

    /** 반사된 발사체에 맞지 않아야 하는 우리편인지. */
    private static boolean isOurSide(LivingEntity victim) {
        // One match is enough: the professor entity, faction mobs, any player, player allies, or
        // anything PlayerSide.isFriendly accepts.
        return victim instanceof SmilingProfessorEntity || victim instanceof ProfessorFactionMob
                || victim instanceof Player || victim instanceof PlayerAlly || PlayerSide.isFriendly(victim);
    }
}
