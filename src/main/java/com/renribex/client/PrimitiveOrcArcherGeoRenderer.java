/*
 * Renders the archer through GeckoLib with the archer geo model and a 0.5 shadow radius, and
 * returns the texture path directly.
 */
package com.renribex.client;

import com.renribex.entity.PrimitiveOrcArcherEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 原始兽人弓箭手的 GeckoLib 渲染器。
 *
 * <p>使用 {@link PrimitiveOrcArcherGeoModel},阴影半径 0.5,贴图固定。
 */
public class PrimitiveOrcArcherGeoRenderer extends GeoEntityRenderer<PrimitiveOrcArcherEntity> {

    public PrimitiveOrcArcherGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new PrimitiveOrcArcherGeoModel());
        // The shadow radius is in blocks and sets the size of the ground shadow under the entity.
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(PrimitiveOrcArcherEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/primitive_orc_archer.png");
    }
}
