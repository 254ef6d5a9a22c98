/*
 * Renders harpoon entities through GeckoLib with the harpoon model and no ground shadow.
 */
package com.renribex.client;

import com.renribex.entity.OrcHarpoonEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcHarpoonGeoRenderer extends GeoEntityRenderer<OrcHarpoonEntity> {
    public OrcHarpoonGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new OrcHarpoonGeoModel());
        // A zero radius turns off the drop shadow under the projectile.
        this.shadowRadius = 0f;
    }
}
