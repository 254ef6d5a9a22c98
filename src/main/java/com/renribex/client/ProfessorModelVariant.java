package com.renribex.client;

import net.minecraft.resources.ResourceLocation;

/**
 * Bundle of geometry + texture + animation resource paths for one of
 * the Professor's selectable body models.
 */
public record ProfessorModelVariant(String id, ResourceLocation modelLoc,
                                    ResourceLocation textureLoc, ResourceLocation animLoc) {

    /** Translatable key for the selection-screen button. */
    public String displayNameKey() {
        // Example: id "default" gives professor.renribex.model.default.
        return "professor.renribex.model." + id;
    }
}
