/*
 * Tells GeckoLib which geometry, texture and animation files draw the gatling hermit crab rider.
 * Each lookup builds a fresh "renribex" location on every call and ignores the entity, so all
 * riders look the same. The geometry sits directly under geo/.
 */
package com.renribex.client;

import com.renribex.entity.GatlingHermitCrabRiderEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GatlingHermitCrabRiderGeoModel extends GeoModel<GatlingHermitCrabRiderEntity> {
    @Override public ResourceLocation getModelResource(GatlingHermitCrabRiderEntity entity)    { return ResourceLocation.fromNamespaceAndPath("renribex", "geo/gatling_hermit_crab_rider.geo.json"); }
    @Override public ResourceLocation getTextureResource(GatlingHermitCrabRiderEntity entity)   { return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/gatling_hermit_crab_rider.png"); }
    @Override public ResourceLocation getAnimationResource(GatlingHermitCrabRiderEntity entity) { return ResourceLocation.fromNamespaceAndPath("renribex", "animations/gatling_hermit_crab_rider.animation.json"); }
}
