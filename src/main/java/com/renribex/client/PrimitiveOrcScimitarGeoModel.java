/*
 * Supplies scimitar orc assets from renribex, identical for every instance since the entity is
 * ignored.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcScimitarEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PrimitiveOrcScimitarGeoModel extends GeoModel<PrimitiveOrcScimitarEntity> {

    @Override
    public ResourceLocation getModelResource(PrimitiveOrcScimitarEntity entity) {
        // The files carry the orc_sea_invader_scimitar base name rather than one derived from the
        // class name, so search for that name when locating them.
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_sea_invader_scimitar.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PrimitiveOrcScimitarEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_sea_invader_scimitar.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PrimitiveOrcScimitarEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_sea_invader_scimitar.animation.json");
    }
}
