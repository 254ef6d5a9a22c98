/*
 * Renders butchers through GeckoLib with OrcButcherGeoModel, casting a shadow of radius 0.5
 * beneath each one.
 */
package com.renribex.client;

import com.renribex.entity.OrcButcherEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcButcherGeoRenderer extends GeoEntityRenderer<OrcButcherEntity> {
    public OrcButcherGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcButcherGeoModel());
        this.shadowRadius = 0.5f;
    }

    /**
     * Returns the same path as the model's texture resource, and editing one without the other
     * lets them disagree.
     */
    @Override
    public ResourceLocation getTextureLocation(OrcButcherEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/butcher.png");
    }
}
