/*
 * Draws OrcSubmarineEntity with OrcSubmarineModel, baked from that model's LAYER_LOCATION, with a
 * 0.8 shadow radius and one fixed texture for every submarine. The model's type argument ties it
 * to this entity class.
 */
package com.renribex.client;

import com.renribex.entity.OrcSubmarineEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class OrcSubmarineRenderer extends MobRenderer<OrcSubmarineEntity, OrcSubmarineModel<OrcSubmarineEntity>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_submarine.png");

    public OrcSubmarineRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcSubmarineModel<>(context.bakeLayer(OrcSubmarineModel.LAYER_LOCATION)), 0.8F);
    }

    @Override
    public ResourceLocation getTextureLocation(OrcSubmarineEntity entity) {
        return TEXTURE;
    }
}
