/*
 * Renders the golem entity through GeckoLib with the golem geo model and a shadow of radius 0.9
 * blocks.
 */
package com.renribex.client;

import com.renribex.entity.ProfessorIronGolemEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ProfessorIronGolemGeoRenderer extends GeoEntityRenderer<ProfessorIronGolemEntity> {

	public ProfessorIronGolemGeoRenderer(EntityRendererProvider.Context context) {
		super(context, new ProfessorIronGolemGeoModel());
		this.shadowRadius = 0.9f;
	}

	@Override
	public ResourceLocation getTextureLocation(ProfessorIronGolemEntity entity) {
		// Same texture path as the geo model's texture resource, so changing one means changing
		// both.
		return ResourceLocation.fromNamespaceAndPath("renribex",
				"textures/entity/professor_iron_golem.png");
	}
}
