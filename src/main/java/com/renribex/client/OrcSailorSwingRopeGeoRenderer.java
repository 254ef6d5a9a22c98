/*
 * Renders OrcSailorSwingRopeEntity via GeckoLib with OrcSailorSwingRopeGeoModel. Its 0.4 shadow
 * radius is smaller than the 0.5 used for the sailor and reaper, and the texture path repeats the
 * model's.
 */
package com.renribex.client;

import com.renribex.entity.OrcSailorSwingRopeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcSailorSwingRopeGeoRenderer extends GeoEntityRenderer<OrcSailorSwingRopeEntity> {

    public OrcSailorSwingRopeGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcSailorSwingRopeGeoModel());
        this.shadowRadius = 0.4F;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcSailorSwingRopeEntity instance) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_sailor_swing_rope.png");
    }
}
