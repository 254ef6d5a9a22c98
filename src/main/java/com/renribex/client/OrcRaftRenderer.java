/*
 * Draws OrcRaftEntity with the cube-built OrcRaftModel, baked from the model's own layer key, and
 * always binds the single orc_raft texture. The 0.6 passed to the base constructor is the shadow
 * radius.
 */
package com.renribex.client;

import com.renribex.entity.OrcRaftEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class OrcRaftRenderer extends MobRenderer<OrcRaftEntity, OrcRaftModel> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_raft.png");

    public OrcRaftRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcRaftModel(context.bakeLayer(OrcRaftModel.LAYER_LOCATION)), 0.6F);
    }

    @Override
    public ResourceLocation getTextureLocation(OrcRaftEntity entity) {
        return TEXTURE;
    }
}
