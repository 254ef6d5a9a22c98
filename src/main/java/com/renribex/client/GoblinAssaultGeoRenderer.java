/*
 * Renders goblin assault entities with GoblinAssaultGeoModel and a 0.35 shadow radius.
 */
package com.renribex.client;

import com.renribex.entity.GoblinAssaultEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GoblinAssaultGeoRenderer extends GeoEntityRenderer<GoblinAssaultEntity> {

    public GoblinAssaultGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GoblinAssaultGeoModel());
        this.shadowRadius = 0.35F;
    }

    /**
     * Returns the same texture path as the model; the two strings must stay identical.
     */
    @Override
    public ResourceLocation getTextureLocation(GoblinAssaultEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/goblin_assault.png");
    }
}
