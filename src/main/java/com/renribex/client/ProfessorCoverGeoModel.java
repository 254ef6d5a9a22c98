/*
 * Maps every professor cover entity to fixed GeckoLib resources in the renribex namespace: one
 * geometry file, one texture and one animation file. The entity argument is ignored, so all
 * instances share the same assets.
 */
package com.renribex.client;

import com.renribex.entity.ProfessorCoverEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** GeckoLib locates the professor_cover model, animation and texture. */
public class ProfessorCoverGeoModel extends GeoModel<ProfessorCoverEntity> {

    @Override
    public ResourceLocation getModelResource(ProfessorCoverEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/professor_cover.geo.json");
    }

    /**
     * Kept identical to the path that ProfessorCoverGeoRenderer.getTextureLocation returns.
     */
    @Override
    public ResourceLocation getTextureResource(ProfessorCoverEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/professor_cover.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ProfessorCoverEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/professor_cover.animation.json");
    }
}
