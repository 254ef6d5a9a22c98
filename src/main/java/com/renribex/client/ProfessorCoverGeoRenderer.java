/*
 * Draws professor cover entities through GeckoLib, using a new ProfessorCoverGeoModel for geometry
 * and animation.
 */
package com.renribex.client;

import com.renribex.entity.ProfessorCoverEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Renders the professor cover entity with GeckoLib, without a shadow. */
public class ProfessorCoverGeoRenderer extends GeoEntityRenderer<ProfessorCoverEntity> {

    public ProfessorCoverGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ProfessorCoverGeoModel());
        this.shadowRadius = 0.0F;
    }

    /**
     * Returns the same texture path as the model, so changing the texture means editing both
     * places.
     */
    @Override
    public ResourceLocation getTextureLocation(ProfessorCoverEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/professor_cover.png");
    }
}
