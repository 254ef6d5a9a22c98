/*
 * Shared contract for Professor-faction mobs. Each one exposes its Professor id and home village
 * as getter and setter pairs, so goals and other callers can read and assign them on any faction
 * type through one interface. A static lookup maps the registered faction entity types to short
 * roster names.
 */
package com.renribex.entity;

import com.renribex.ModEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;

/**
 * Common interface for Professor-faction mobs.
 * Gives access to the professor id and home village
 * without needing per-entity casts.
 */
public interface ProfessorFactionMob {
    /**
     * Returns null when no Professor has been assigned, as the evoker implementation does before
     * assignment or loading.
     */
    UUID getProfessorId();
    void setProfessorId(UUID id);
    BlockPos getHomeVillage();
    void setHomeVillage(BlockPos pos);

    /** Roster key for a Professor-faction entity type, or null if it has none. */
    static String rosterKey(EntityType<?> type) {
        // Compares each registered type by identity, in order, and the first match wins; any type
        // not listed, including the cover panel, yields null, so callers must handle that case.
        if (type == ModEntities.PROFESSOR_PILLAGER.get())             return "pillager";
        if (type == ModEntities.PROFESSOR_VINDICATOR.get())           return "vindicator";
        if (type == ModEntities.PROFESSOR_WITCH.get())                return "witch";
        if (type == ModEntities.PROFESSOR_PILLAGER_WARRIOR.get())     return "pillager_warrior";
        if (type == ModEntities.PROFESSOR_IRON_GOLEM.get())           return "iron_golem";
        if (type == ModEntities.PROFESSOR_QUARTERMASTER.get())        return "quartermaster";
        if (type == ModEntities.PROFESSOR_EVOKER.get())               return "evoker";
        if (type == ModEntities.PROFESSOR_ILLUSIONER.get())           return "illusioner";
        if (type == ModEntities.PROFESSOR_RAVAGER.get())              return "ravager";
        if (type == ModEntities.PROFESSOR_PILLAGER_RIFLEMAN.get())    return "pillager_rifleman";
        // This key carries the pillager_ prefix even though the registry field name does not.
        if (type == ModEntities.PROFESSOR_LASER_CARBINE.get())        return "pillager_laser_carbine";
        if (type == ModEntities.PROFESSOR_PILLAGER_ASSAULT_ENGINEER.get()) return "pillager_assault_engineer";
        if (type == ModEntities.PROFESSOR_PILLAGER_FLAME_ENGINEER.get())   return "pillager_flame_engineer";
        return null;
    }
}
