/*
 * Draws trolls with GeckoLib using TrollGeoModel and a 0.6-block shadow.
 */
package com.renribex.client;

import com.renribex.entity.TrollEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TrollGeoRenderer extends GeoEntityRenderer<TrollEntity> {

    public TrollGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new TrollGeoModel());
        this.shadowRadius = 0.6F;
    }

    /**
     * Returns the same texture path as TrollGeoModel's texture, so a change to one must be copied
     * to the other.
     */
    @Override
    public ResourceLocation getTextureLocation(TrollEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/troll.png");
    }
}
