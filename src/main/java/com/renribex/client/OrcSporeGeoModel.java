/*
 * Points GeckoLib at fixed model, texture and animation assets for the spore block entity; every
 * method ignores its argument and returns the same parsed location, so all spores share one model
 * and texture.
 */
package com.renribex.client;

import com.renribex.block.OrcSporeBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcSporeGeoModel extends GeoModel<OrcSporeBlockEntity> {

    @Override
    public ResourceLocation getModelResource(OrcSporeBlockEntity animatable) {
        return ResourceLocation.parse("renribex:geo/block/orc_spore.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OrcSporeBlockEntity animatable) {
        return ResourceLocation.parse("renribex:textures/entity/orc_spore.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OrcSporeBlockEntity animatable) {
        return ResourceLocation.parse("renribex:animations/orc_spore.animation.json");
    }
}
