/*
 * Draws OrcPortalEntity through the vanilla MobRenderer path: OrcPortalModel is baked once from
 * its layer when the renderer is built, and every portal gets the same texture.
 */
package com.renribex.client;

import com.renribex.entity.OrcPortalEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class OrcPortalRenderer extends MobRenderer<OrcPortalEntity, OrcPortalModel> {

    /**
     * Held in one constant, so every portal shares a single texture.
     */
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_portal.png");

    public OrcPortalRenderer(EntityRendererProvider.Context context) {
        // The layer must be registered before this runs or baking fails; 0.5f is the shadow radius
        // in blocks.
        super(context, new OrcPortalModel(context.bakeLayer(OrcPortalModel.LAYER_LOCATION)), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(OrcPortalEntity entity) {
        return TEXTURE;
    }
}
