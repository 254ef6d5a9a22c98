/*
 * Renders the scimitar orc via MeleeOrcGeoRenderer with its own model and a 0.6-block shadow.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcScimitarEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class PrimitiveOrcScimitarGeoRenderer extends MeleeOrcGeoRenderer<PrimitiveOrcScimitarEntity> {

    public PrimitiveOrcScimitarGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new PrimitiveOrcScimitarGeoModel());
        this.shadowRadius = 0.6f;
    }

    @Override
    public ResourceLocation getTextureLocation(PrimitiveOrcScimitarEntity entity) {
        // Repeats the model's orc_sea_invader_scimitar texture path; both strings must change
        // together.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_sea_invader_scimitar.png");
    }
}
