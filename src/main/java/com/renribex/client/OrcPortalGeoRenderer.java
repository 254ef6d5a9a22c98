/*
 * Draws OrcPortalEntity with GeckoLib, using OrcPortalGeoModel for geometry and animation, a
 * shadow of half a block, and a fixed texture returned for every portal.
 */
package com.renribex.client;

import com.renribex.entity.OrcPortalEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer GeckoLib para OrcPortalEntity.
 */
public class OrcPortalGeoRenderer extends GeoEntityRenderer<OrcPortalEntity> {

    public OrcPortalGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcPortalGeoModel());
        // Shadow radius is in blocks, so 0.5f gives a shadow one block wide.
        this.shadowRadius = 0.5f;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcPortalEntity e) {
        // Same path as OrcPortalGeoModel.getTextureResource; change both together.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_portal.png");
    }

}
