/*
 * Gives GeckoLib the quartermaster's geometry, texture and animation paths under the renribex
 * namespace. It ignores the entity argument, so every quartermaster shares one look.
 */
package com.renribex.client;

import com.renribex.entity.ProfessorQuartermasterEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ProfessorQuartermasterGeoModel extends GeoModel<ProfessorQuartermasterEntity> {

    @Override
    public ResourceLocation getModelResource(ProfessorQuartermasterEntity entity) {
        // Geometry is read directly from the geo folder, not from a geo/entity subfolder like the
        // texture's textures/entity folder.
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/professor_quartermaster.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ProfessorQuartermasterEntity entity) {
        // ProfessorQuartermasterGeoRenderer.getTextureLocation returns this same string, so both
        // must change together.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/professor_quartermaster.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ProfessorQuartermasterEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/professor_quartermaster.animation.json");
    }
}
