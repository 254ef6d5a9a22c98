package com.renribex.client;

import com.renribex.item.exoskeleton.ExoBoomerangShieldItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/** GeckoLib item renderer for {@link ExoBoomerangShieldItem}. */
public class ExoBoomerangShieldItemRenderer extends GeoItemRenderer<ExoBoomerangShieldItem> {
    /**
     * The model is fixed here, so every instance of this renderer draws the same shield assets.
     */
    public ExoBoomerangShieldItemRenderer() {
        super(new ExoBoomerangShieldItemGeoModel());
        // Drawn slightly smaller than the model's native size.
        withScale(0.9f);
    }

    // Renders the shield with a cutout render type.
    @Override
    public RenderType getRenderType(ExoBoomerangShieldItem animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Cutout draws each texel fully opaque or not at all. Partially transparent pixels in the
        // shield texture get no blending.
        return RenderType.entityCutout(texture);
    }
}
