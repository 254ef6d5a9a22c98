/*
 * Renders the Primitive Orc Shaman through GeckoLib, pairing it with a PrimitiveOrcShamanGeoModel
 * built in the constructor and a texture chosen by a fixed path.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcShamanEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for the Primitive Orc Shaman.
 *
 * Texture:  textures/entity/primitive_orc_shaman.png
 */
public class PrimitiveOrcShamanGeoRenderer
        extends GeoEntityRenderer<PrimitiveOrcShamanEntity> {

    public PrimitiveOrcShamanGeoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PrimitiveOrcShamanGeoModel());
        // Sets the size of the ground shadow that the base entity renderer draws under the shaman.
        this.shadowRadius = 0.5f;
    }

    @Override
    public net.minecraft.resources.ResourceLocation
            getTextureLocation(PrimitiveOrcShamanEntity entity) {
        // The entity argument is not read, so every shaman draws with this one texture whatever
        // its state.
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "renribex", "textures/entity/primitive_orc_shaman.png");
    }
}
