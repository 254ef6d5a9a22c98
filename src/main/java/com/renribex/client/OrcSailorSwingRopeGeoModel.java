/*
 * Maps OrcSailorSwingRopeEntity to its GeckoLib geometry, texture and animation files, building
 * fixed locations on each call and ignoring the entity argument.
 */
package com.renribex.client;

import com.renribex.entity.OrcSailorSwingRopeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcSailorSwingRopeGeoModel extends GeoModel<OrcSailorSwingRopeEntity> {

    @Override
    public ResourceLocation getModelResource(OrcSailorSwingRopeEntity object) {
        // The geometry file sits directly under geo rather than geo/entity, while the texture uses
        // textures/entity.
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/orc_sailor_swing_rope.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcSailorSwingRopeEntity object) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_sailor_swing_rope.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcSailorSwingRopeEntity object) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/orc_sailor_swing_rope.animation.json");
    }
}
