/*
 * Renders the mad dog variant through MeleeOrcGeoRenderer with its own model and a 0.6-block
 * shadow, the same radius as the plain scimitar renderer.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcScimitarMadDogEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class PrimitiveOrcScimitarMadDogGeoRenderer extends MeleeOrcGeoRenderer<PrimitiveOrcScimitarMadDogEntity> {

    public PrimitiveOrcScimitarMadDogGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new PrimitiveOrcScimitarMadDogGeoModel());
        this.shadowRadius = 0.6f;
    }

    @Override
    public ResourceLocation getTextureLocation(PrimitiveOrcScimitarMadDogEntity entity) {
        // Duplicates the texture path from PrimitiveOrcScimitarMadDogGeoModel; a rename needs both
        // edits.
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "textures/entity/orc_sea_invader_scimitar_maddog.png");
    }
}
