/*
 * Gives GeckoLib the asset locations for drawing the shield as an item, reusing the entity's
 * geometry, texture and animation paths so the item matches the thrown shield.
 */
package com.renribex.client;

import com.renribex.item.exoskeleton.ExoBoomerangShieldItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** GeckoLib item model for the Exo Boomerang Shield: uses the projectile's own model, texture and animation. */
public class ExoBoomerangShieldItemGeoModel extends GeoModel<ExoBoomerangShieldItem> {
    /**
     * Same paths as ExoBoomerangShieldGeoModel; if the entity assets move, update both classes.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("renribex", "geo/exo_boomerang_shield.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/exo_boomerang_shield.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("renribex", "animations/exo_boomerang_shield.animation.json");

    /**
     * The item argument is ignored, so every stack draws the same model.
     */
    @Override
    public ResourceLocation getModelResource(ExoBoomerangShieldItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ExoBoomerangShieldItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ExoBoomerangShieldItem animatable) {
        return ANIMATION;
    }
}
