package com.renribex.client;

import com.renribex.entity.SmilingProfessorEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Per-professor geometry override, kept in memory on the client and
 * keyed by entity UUID.  {@link ProfessorModelScreen} mutates the map.
 */
public final class ProfessorModelSelection {

    /**
     * The selection exists only in this client-side static map, keyed by UUID.
     */
    private static final Map<UUID, String> SELECTION = new HashMap<>();

    public static ProfessorModelVariant getVariant(SmilingProfessorEntity entity) {
        if (entity == null) return ProfessorModelVariants.defaultVariant();
        // An unset or unknown id resolves to DEFAULT through byId.
        String id = SELECTION.getOrDefault(entity.getUUID(), "default");
        return ProfessorModelVariants.byId(id);
    }

    public static void setVariant(SmilingProfessorEntity entity, String id) {
        // A null entity is ignored, and nothing is stored.
        if (entity == null) return;
        SELECTION.put(entity.getUUID(), id);
    }
}
