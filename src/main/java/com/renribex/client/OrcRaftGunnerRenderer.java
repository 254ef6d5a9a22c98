/*
 * Draws OrcRaftGunnerEntity with the vanilla MobRenderer: OrcRaftGunnerModel is baked from its
 * registered layer at construction, and every gunner gets one fixed texture with a half-block
 * shadow.
 */
package com.renribex.client;

import com.renribex.entity.OrcRaftGunnerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class OrcRaftGunnerRenderer extends MobRenderer<OrcRaftGunnerEntity, OrcRaftGunnerModel> {

    /**
     * Held in one constant, so every gunner shares this texture.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_raft_gunner.png");

    public OrcRaftGunnerRenderer(EntityRendererProvider.Context context) {
        // Baking needs OrcRaftGunnerModel.LAYER_LOCATION registered first; 0.5f is the shadow
        // radius in blocks.
        super(context, new OrcRaftGunnerModel(context.bakeLayer(OrcRaftGunnerModel.LAYER_LOCATION)), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(OrcRaftGunnerEntity entity) {
        return TEXTURE;
    }
}
