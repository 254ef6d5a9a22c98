package com.renribex.client;

import com.renribex.entity.OrcPortalEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * The three asset paths must match the files under the renribex namespace, or the model fails
 * to load.
 */
public class OrcPortalGeoModel extends GeoModel<OrcPortalEntity> {

    @Override
    public ResourceLocation getModelResource(OrcPortalEntity e) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/orc_portal.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcPortalEntity e) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_portal.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcPortalEntity e) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_portal.animation.json");
    }

}
