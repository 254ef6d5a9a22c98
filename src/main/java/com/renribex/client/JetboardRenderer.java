/*
 * Renders the jetboard entity through GeckoLib, each renderer creating its own model instance and
 * leaving all drawing to GeoEntityRenderer.
 */
package com.renribex.client;

import com.renribex.entity.JetboardEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for the jetboard, over {@link JetboardGeoModel}.
 */
public class JetboardRenderer extends GeoEntityRenderer<JetboardEntity> {

    public JetboardRenderer(EntityRendererProvider.Context context) {
        super(context, new JetboardGeoModel());
    }
}
