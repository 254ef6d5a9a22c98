/*
 * Runs on every living death but acts only for OrcBloodlineHunterEntity on the server, spawning a
 * feign entity with the hunter's position and yaw but zero pitch.
 */
package com.renribex.event;

import com.renribex.ModEntities;
import com.renribex.entity.BloodlineHunterFeignEntity;
import com.renribex.entity.OrcBloodlineHunterEntity;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On {@link OrcBloodlineHunterEntity} death, leaves a {@link BloodlineHunterFeignEntity} body at the kill site.
 */
@EventBusSubscriber(modid = "renribex")
public final class BloodlineHunterDeathHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("renribex-BloodlineHunter");

    private BloodlineHunterDeathHandler() {}

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof OrcBloodlineHunterEntity hunter)) return;
        // The ServerLevel pattern also binds serverLevel, which both create and addFreshEntity
        // below require.
        if (hunter.level().isClientSide() || !(hunter.level() instanceof ServerLevel serverLevel)) return;

        BloodlineHunterFeignEntity feign = ModEntities.BLOODLINE_HUNTER_FEIGN.get().create(serverLevel);
        // A null from create means no body is spawned and nothing is logged.
        if (feign == null) return;
        feign.moveTo(hunter.getX(), hunter.getY(), hunter.getZ(), hunter.getYRot(), 0.0F);
        serverLevel.addFreshEntity(feign);
        // Block coordinates are logged at debug level, so this shows only when that logger's debug
        // output is enabled.
        LOGGER.debug("[BloodlineHunter] feign corpse left at {} {} {}", hunter.getBlockX(), hunter.getBlockY(), hunter.getBlockZ());
    }
}
