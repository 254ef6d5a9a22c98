package com.renribex.client;

import com.renribex.entity.ProfessorPillagerFlameEngineerEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Resolves the flame engineer's geometry, texture and animation under the renribex namespace.
 * The texture path is repeated in the renderer's getTextureLocation and both must stay identical.
 */
public class ProfessorPillagerFlameEngineerGeoModel extends GeoModel<ProfessorPillagerFlameEngineerEntity> {

    @Override
    public ResourceLocation getModelResource(ProfessorPillagerFlameEngineerEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/professor_pillager_flame_engineer.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ProfessorPillagerFlameEngineerEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/professor_pillager_flame_engineer.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ProfessorPillagerFlameEngineerEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/professor_pillager_flame_engineer.animation.json");
    }
}
