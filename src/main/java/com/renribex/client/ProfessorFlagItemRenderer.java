/*
 * Draws the flag core in its item form through GeckoLib, using the item geo model, rendering at
 * half size with an alpha-cutout render type.
 */
package com.renribex.client;

import com.renribex.item.ProfessorFlagBlockItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item-form GeckoLib renderer for the professor flag core.
 */
public class ProfessorFlagItemRenderer extends GeoItemRenderer<ProfessorFlagBlockItem> {

	public ProfessorFlagItemRenderer() {
		super(new ProfessorFlagItemGeoModel());
		// Render the item at half the model's size.
		this.withScale(0.5f);
	}

	@Override
	public RenderType getRenderType(ProfessorFlagBlockItem animatable,
	                                ResourceLocation texture,
	                                MultiBufferSource bufferSource,
	                                float partialTick) {
		// Cutout either shows a texture pixel fully or discards it, so transparent parts of the
		// texture leave holes rather than blending.
		return RenderType.entityCutout(texture);
	}
}
