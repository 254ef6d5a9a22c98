/*
 * Renders the rifleman with GeckoLib, backed by a ProfessorPillagerRiflemanGeoModel built in the
 * constructor. At render time the pose stack is shrunk first, and GeckoLib's own scaling then
 * works on that reduced pose.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renribex.entity.ProfessorPillagerRiflemanEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ProfessorPillagerRiflemanGeoRenderer extends GeoEntityRenderer<ProfessorPillagerRiflemanEntity> {

    public ProfessorPillagerRiflemanGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new ProfessorPillagerRiflemanGeoModel());
        // Ground shadow radius in blocks, matching the sibling professor renderers.
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(ProfessorPillagerRiflemanEntity entity) {
        // Same path as the model's getTextureResource. Keep both in step when renaming the
        // texture.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/professor_pillager_rifleman.png");
    }

    @Override
    public void scaleModelForRender(float scaleX, float scaleY, PoseStack poseStack, ProfessorPillagerRiflemanEntity animatable, BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay) {
        // Render the model slightly smaller than its authored size.
        poseStack.scale(0.93F, 0.93F, 0.93F);
        // The pose is already scaled at this point, so any scaling GeckoLib applies here compounds
        // with the 0.93 factor.
        super.scaleModelForRender(scaleX, scaleY, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }
}
