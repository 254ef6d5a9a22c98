/*
 * A renderer for OrcTurretWeaponEntity that draws nothing, so the entity exists in the world
 * without any visible shape.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renribex.entity.OrcTurretWeaponEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class OrcTurretWeaponRenderer extends EntityRenderer<OrcTurretWeaponEntity> {
    public OrcTurretWeaponRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * super.render is not called, so the base renderer's own drawing, such as a name tag, is
     * skipped too.
     */
    @Override
    public void render(OrcTurretWeaponEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Invisible entity — no model rendering.
    }

    @Override
    public ResourceLocation getTextureLocation(OrcTurretWeaponEntity entity) {
        // The method has to return some location; since render never binds a texture, the block
        // atlas returned here is never used for drawing.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
