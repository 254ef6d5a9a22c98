/*
 * Points GeckoLib at fixed geometry, texture and animation files for the golem entity; every
 * instance gets the same three locations regardless of its state, all in the renribex namespace.
 */
package com.renribex.client;

import com.renribex.entity.ProfessorIronGolemEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ProfessorIronGolemGeoModel extends GeoModel<ProfessorIronGolemEntity> {

	@Override
	public ResourceLocation getModelResource(ProfessorIronGolemEntity entity) {
		// The geometry sits directly under geo/, with no entity/ subfolder.
		return ResourceLocation.fromNamespaceAndPath("renribex",
				"geo/professor_iron_golem.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(ProfessorIronGolemEntity entity) {
		return ResourceLocation.fromNamespaceAndPath("renribex",
				"textures/entity/professor_iron_golem.png");
	}

	@Override
	public ResourceLocation getAnimationResource(ProfessorIronGolemEntity entity) {
		return ResourceLocation.fromNamespaceAndPath("renribex",
				"animations/professor_iron_golem.animation.json");
	}
}
