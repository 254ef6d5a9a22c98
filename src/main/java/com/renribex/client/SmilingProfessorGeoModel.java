/*
 * Resolves the professor's geometry, texture and animation per entity from the variant that
 * ProfessorModelSelection returns for it, so one model object serves every variant; each of the
 * three lookups calls getVariant separately for the entity it is given.
 */
package com.renribex.client;

import com.renribex.entity.SmilingProfessorEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SmilingProfessorGeoModel extends GeoModel<SmilingProfessorEntity> {

  @Override
  public ResourceLocation getModelResource(SmilingProfessorEntity entity) {
    return ProfessorModelSelection.getVariant(entity).modelLoc();
  }

  @Override
  public ResourceLocation getTextureResource(SmilingProfessorEntity entity) {
    return ProfessorModelSelection.getVariant(entity).textureLoc();
  }

  @Override
  public ResourceLocation getAnimationResource(SmilingProfessorEntity entity) {
    return ProfessorModelSelection.getVariant(entity).animLoc();
  }
}
