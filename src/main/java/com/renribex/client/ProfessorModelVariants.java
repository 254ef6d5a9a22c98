package com.renribex.client;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of every Professor body variant shipped by the client.
 * Order here is the on-screen order in {@link ProfessorModelScreen}.
 */
public final class ProfessorModelVariants {

    /**
     * The id "default" must match the fallback string used in ProfessorModelSelection and
     * ProfessorModelScreen.
     */
    public static final ProfessorModelVariant DEFAULT = new ProfessorModelVariant(
            "default",
            ResourceLocation.fromNamespaceAndPath("renribex",
                    "geo/smiling_professor.geo.json"),
            ResourceLocation.fromNamespaceAndPath("renribex",
                    "textures/entity/smiling_professor.png"),
            ResourceLocation.fromNamespaceAndPath("renribex",
                    "animations/smiling_professor.animation.json"));

    /**
     * Immutable list; its order is the button order on the picker.
     */
    private static final List<ProfessorModelVariant> ALL = List.of(DEFAULT);

    public static List<ProfessorModelVariant> all() { return ALL; }

    /** Resolve a variant by id; falls back to {@link #DEFAULT} for
     *  unknown / null ids. */
    public static ProfessorModelVariant byId(String id) {
        // Matching is exact and case-sensitive. With duplicate ids, the first in ALL wins.
        if (id != null) {
            for (ProfessorModelVariant v : ALL) {
                if (v.id().equals(id)) return v;
            }
        }
        return DEFAULT;
    }

    public static ProfessorModelVariant defaultVariant() { return DEFAULT; }
}
