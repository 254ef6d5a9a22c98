package com.renribex.client;

import com.renribex.entity.ProfessorPillagerRiflemanEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Resolves the rifleman's geometry, texture and animation under the renribex namespace. The
 * renderer returns the same texture path separately, so both must change together.
 */
public class ProfessorPillagerRiflemanGeoModel extends GeoModel<ProfessorPillagerRiflemanEntity> {

    @Override
    public ResourceLocation getModelResource(ProfessorPillagerRiflemanEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/professor_pillager_rifleman.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ProfessorPillagerRiflemanEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/professor_pillager_rifleman.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ProfessorPillagerRiflemanEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/professor_pillager_rifleman.animation.json");
    }
}
