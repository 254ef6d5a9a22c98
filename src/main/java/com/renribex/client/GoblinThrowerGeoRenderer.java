/*
 * Renders goblin throwers with GoblinThrowerGeoModel and a 0.35 shadow radius, and uses the
 * inherited texture lookup.
 */
package com.renribex.client;

import com.renribex.entity.GoblinThrowerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GoblinThrowerGeoRenderer extends GeoEntityRenderer<GoblinThrowerEntity> {

    public GoblinThrowerGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GoblinThrowerGeoModel());
        this.shadowRadius = 0.35F;
    }
}
