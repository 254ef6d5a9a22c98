/*
 * Renders the flame engineer through GeckoLib, using a ProfessorPillagerFlameEngineerGeoModel
 * created in the constructor for geometry and animation. Each frame it shrinks the model uniformly
 * before GeckoLib scales it.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renribex.entity.ProfessorPillagerFlameEngineerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ProfessorPillagerFlameEngineerGeoRenderer extends GeoEntityRenderer<ProfessorPillagerFlameEngineerEntity> {

    public ProfessorPillagerFlameEngineerGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new ProfessorPillagerFlameEngineerGeoModel());
        // Ground shadow radius in blocks, the same value as the other professor renderers.
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(ProfessorPillagerFlameEngineerEntity entity) {
        // Repeats the texture path from ProfessorPillagerFlameEngineerGeoModel, so the two strings
        // must change together.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/professor_pillager_flame_engineer.png");
    }

    @Override
    public void scaleModelForRender(float scaleX, float scaleY, PoseStack poseStack, ProfessorPillagerFlameEngineerEntity animatable, BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay) {
        // Scales all three axes before delegating, so proportions stay intact. For example, a
        // height of 2 blocks becomes 1.86.
        poseStack.scale(0.93F, 0.93F, 0.93F);
        super.scaleModelForRender(scaleX, scaleY, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }
}
