/*
 * Draws the psionic orc through GeckoLib using PsionicOrcGeoModel, with a shadow radius of 0.35.
 */
package com.renribex.client;

import com.renribex.entity.PsionicOrcEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class PsionicOrcGeoRenderer extends GeoEntityRenderer<PsionicOrcEntity> {

    public PsionicOrcGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new PsionicOrcGeoModel());
        this.shadowRadius = 0.35f;
    }
}
