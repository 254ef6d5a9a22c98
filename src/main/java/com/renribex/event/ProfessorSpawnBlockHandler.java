package com.renribex.event;

import com.mojang.logging.LogUtils;
import com.renribex.world.ProfessorTerritory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

import org.slf4j.Logger;

/**
 * Denies spawner spawns and natural monster spawns within
 * {@value #SPAWN_DENY_RADIUS} blocks of a Professor structure.
 * Spawner spawns that are allowed but lie within {@value #DIAG_RADIUS}
 * blocks are logged with a {@code [SpawnBlock]} line for diagnostics.
 */
@EventBusSubscriber(modid = "renribex")
public class ProfessorSpawnBlockHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Professor-protected structure radius. */
    private static final double SPAWN_DENY_RADIUS = 128.0;

    /** Radius within which allowed spawner spawns are logged. */
    private static final double DIAG_RADIUS = 256.0;

    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        MobSpawnType type = event.getSpawnType();
        boolean fromSpawner = type == MobSpawnType.SPAWNER;
        boolean natural = type == MobSpawnType.NATURAL || type == MobSpawnType.CHUNK_GENERATION;
        // Only spawner, natural and chunk-generation spawns are filtered. All other spawn types
        // pass unchecked.
        if (!fromSpawner && !natural) return;

        // Natural and chunk-generation spawns are only checked for monsters;
        // spawner spawns are checked for every mob category.
        if (!fromSpawner && event.getEntity().getType().getCategory() != MobCategory.MONSTER) return;

        // A level that is not a ServerLevel passes unchecked.
        if (!(event.getLevel() instanceof ServerLevel sl)) return;

        // Only x and z are passed, so the spawn's height plays no part.
        boolean denied = ProfessorTerritory.containsAnyStructure(sl, event.getX(), event.getZ(), SPAWN_DENY_RADIUS);
        // When allowed, a second lookup at 256 blocks logs spawner spawns lying between 128 and
        // 256 blocks of a structure. Natural spawns are never logged here.
        if (!denied) {
            // Diagnostic probe only for Spawner attempts.
            if (fromSpawner && ProfessorTerritory.containsAnyStructure(sl, event.getX(), event.getZ(), DIAG_RADIUS)) {
                LOGGER.info("[SpawnBlock] ALLOWED spawner spawn of {} at ({}, {}, {}) \u2014 "
                                + "outside the {} block radius",
                        event.getEntity().getType().builtInRegistryHolder().key().location(),
                        (int) event.getX(), (int) event.getY(), (int) event.getZ(),
                        (int) SPAWN_DENY_RADIUS);
            }
            return;
        }

        // FAIL vetoes the spawn at this position. Only spawner denials are logged, and natural
        // denials stay silent.
        event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        if (fromSpawner) {
            LOGGER.info("[SpawnBlock] DENIED spawner spawn of {} at ({}, {}, {}) "
                            + "inside professor structure range",
                    event.getEntity().getType().builtInRegistryHolder().key().location(),
                    (int) event.getX(), (int) event.getY(), (int) event.getZ());
        }
    }
}
