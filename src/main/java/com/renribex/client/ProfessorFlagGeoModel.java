/*
 * Chooses GeckoLib assets for each block entity from its flag type, so each flag type needs its
 * own model, texture and animation file.
 */
package com.renribex.client;

import com.renribex.block.ProfessorFlagBlockEntity;
import com.renribex.world.FlagType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib locates the model/texture/animation for the relevant flag by its flag type. Resource ids:
 *  model      → geo/block/professor_*_core.geo.json
 *  texture    → textures/block/professor_*_core.png
 *  animation  → animations/professor_*_core.animation.json
 */
public class ProfessorFlagGeoModel extends GeoModel<ProfessorFlagBlockEntity> {

    @Override
    public ResourceLocation getModelResource(ProfessorFlagBlockEntity animatable) {
        return res(animatable.getFlagType(), "geo/block/", ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ProfessorFlagBlockEntity animatable) {
        return res(animatable.getFlagType(), "textures/block/", ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(ProfessorFlagBlockEntity animatable) {
        return res(animatable.getFlagType(), "animations/", ".animation.json");
    }

    /**
     * The enum constant's name, lowercased, forms the file stem between professor_ and _core, so
     * renaming a FlagType constant changes which files are loaded. The three getters differ only
     * in folder and extension.
     */
    private ResourceLocation res(FlagType type, String prefix, String suffix) {
        return ResourceLocation.fromNamespaceAndPath("renribex",
                prefix + "professor_" + type.name().toLowerCase() + "_core" + suffix);
    }
}
