/*
 * Renders the wolfpelt through MeleeOrcGeoRenderer with its own model and a half-block shadow
 * radius.
 */
package com.renribex.client;

import com.renribex.entity.OrcWolfpeltEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class OrcWolfpeltGeoRenderer extends MeleeOrcGeoRenderer<OrcWolfpeltEntity> {

    public OrcWolfpeltGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcWolfpeltGeoModel());
        this.shadowRadius = 0.5f;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcWolfpeltEntity entity) {
        // Same texture path as OrcWolfpeltGeoModel returns; the two strings must change together.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/wolfpelt.png");
    }
}
