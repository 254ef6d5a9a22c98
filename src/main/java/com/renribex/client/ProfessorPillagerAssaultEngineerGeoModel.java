package com.renribex.client;

import com.renribex.entity.ProfessorPillagerAssaultEngineerEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Resolves the GeckoLib geometry, texture and animation files under the renribex namespace. The
 * texture path must match the renderer's getTextureLocation, which repeats the same string on its
 * own.
 */
public class ProfessorPillagerAssaultEngineerGeoModel extends GeoModel<ProfessorPillagerAssaultEngineerEntity> {

    @Override
    public ResourceLocation getModelResource(ProfessorPillagerAssaultEngineerEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/professor_pillager_assault_engineer.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ProfessorPillagerAssaultEngineerEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/professor_pillager_assault_engineer.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ProfessorPillagerAssaultEngineerEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/professor_pillager_assault_engineer.animation.json");
    }
}
