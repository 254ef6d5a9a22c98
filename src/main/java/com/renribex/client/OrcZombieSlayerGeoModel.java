/*
 * Supplies zombie slayer assets from renribex, identical for every instance since the entity is
 * never inspected; each getter builds a new location per call.
 */
package com.renribex.client;

import com.renribex.entity.OrcZombieSlayerEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcZombieSlayerGeoModel extends GeoModel<OrcZombieSlayerEntity> {

    @Override
    public ResourceLocation getModelResource(OrcZombieSlayerEntity entity) {
        // Geometry is looked up under geo/entity/, whereas the animation file below sits directly
        // in animations/.
        return ResourceLocation.fromNamespaceAndPath("renribex", "geo/entity/zombie_slayer.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcZombieSlayerEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/zombie_slayer.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcZombieSlayerEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "animations/zombie_slayer.animation.json");
    }
}
