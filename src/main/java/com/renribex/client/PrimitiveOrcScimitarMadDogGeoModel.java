/*
 * Points every mad dog scimitar orc at one set of GeckoLib assets under renribex, without reading
 * the entity argument, and builds each location anew per call.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcScimitarMadDogEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PrimitiveOrcScimitarMadDogGeoModel extends GeoModel<PrimitiveOrcScimitarMadDogEntity> {

    @Override
    public ResourceLocation getModelResource(PrimitiveOrcScimitarMadDogEntity entity) {
        // Paths share the orc_sea_invader_scimitar_maddog base name, the plain scimitar's base
        // plus a _maddog suffix, so the two variants keep separate files.
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "geo/orc_sea_invader_scimitar_maddog.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PrimitiveOrcScimitarMadDogEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "textures/entity/orc_sea_invader_scimitar_maddog.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PrimitiveOrcScimitarMadDogEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "animations/orc_sea_invader_scimitar_maddog.animation.json");
    }
}
