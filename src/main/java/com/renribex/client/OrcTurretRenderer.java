/*
 * Draws OrcTurretEntity through MobRenderer with the baked OrcTurretModel, a fixed texture and a
 * shadow of radius 0.5 blocks; MobRenderer drives setupAnim and the draw.
 */
package com.renribex.client;

import com.renribex.entity.OrcTurretEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

// ====== Orc Turret Renderer ======
public class OrcTurretRenderer extends MobRenderer<OrcTurretEntity, OrcTurretModel> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "renribex", "textures/entity/orc_turret.png");

    public OrcTurretRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcTurretModel(context.bakeLayer(OrcTurretModel.LAYER_LOCATION)), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(OrcTurretEntity entity) {
        // Every turret returns the same texture, whatever its state.
        return TEXTURE;
    }
}
