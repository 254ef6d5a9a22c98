/*
 * Resolves the GeckoLib geometry, texture and animation locations for the flag core's item form,
 * deriving each path from the item's flag type so each type gets its own asset set under the
 * renribex namespace.
 */
package com.renribex.client;

import com.renribex.item.ProfessorFlagBlockItem;
import com.renribex.world.FlagType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ProfessorFlagItemGeoModel extends GeoModel<ProfessorFlagBlockItem> {

	@Override
	public ResourceLocation getModelResource(ProfessorFlagBlockItem item) {
		return res(item.getFlagType(), "geo/block/", ".geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(ProfessorFlagBlockItem item) {
		return res(item.getFlagType(), "textures/block/", ".png");
	}

	@Override
	public ResourceLocation getAnimationResource(ProfessorFlagBlockItem item) {
		return res(item.getFlagType(), "animations/", ".animation.json");
	}

	/**
	 * Example: OUTPOST with prefix geo/block/ and suffix .geo.json gives
	 * renribex:geo/block/professor_outpost_core.geo.json.
	 */
	private ResourceLocation res(FlagType type, String prefix, String suffix) {
		return ResourceLocation.fromNamespaceAndPath("renribex",
				prefix + "professor_" + type.name().toLowerCase() + "_core" + suffix);
	}
}
