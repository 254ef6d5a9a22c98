/*
 * Supplies GeckoLib asset locations for mines. Geometry and texture are switched on each call by
 * the entity's isSpider flag, while both variants share one animation file.
 */
package com.renribex.client;

import com.renribex.entity.OrcLandmineEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class OrcLandmineGeoModel extends GeoModel<OrcLandmineEntity> {

    /**
     * Default geometry, chosen whenever isSpider() returns false.
     */
    private static final ResourceLocation MODEL_PRESSURE =
        ResourceLocation.fromNamespaceAndPath("renribex", "geo/landmine.geo.json");
    private static final ResourceLocation MODEL_SPIDER =
        ResourceLocation.fromNamespaceAndPath("renribex", "geo/spider_mine.geo.json");

    /**
     * Each texture is paired with the geometry of its own variant and has to fit that model's UV
     * layout.
     */
    private static final ResourceLocation TEXTURE_PRESSURE =
        ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/landmine.png");
    private static final ResourceLocation TEXTURE_SPIDER =
        ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/spider_mine.png");

    /** Shared animation file for both mine variants. */
    private static final ResourceLocation ANIMATION =
        ResourceLocation.fromNamespaceAndPath("renribex", "animations/landmine.animation.json");

    @Override
    public ResourceLocation getModelResource(OrcLandmineEntity animatable) {
        // The flag is read on every call rather than cached, so the chosen geometry follows the
        // entity's current state.
        return animatable.isSpider() ? MODEL_SPIDER : MODEL_PRESSURE;
    }

    @Override
    public ResourceLocation getTextureResource(OrcLandmineEntity animatable) {
        // Uses the same isSpider check as the model, so a variant never gets the other variant's
        // texture.
        return animatable.isSpider() ? TEXTURE_SPIDER : TEXTURE_PRESSURE;
    }

    @Override
    public ResourceLocation getAnimationResource(OrcLandmineEntity animatable) {
        return ANIMATION;
    }
}
