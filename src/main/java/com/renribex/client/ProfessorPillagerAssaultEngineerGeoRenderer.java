/*
 * Draws the assault engineer with GeckoLib. The constructor pairs this renderer with a new
 * ProfessorPillagerAssaultEngineerGeoModel for geometry and animation. Each frame,
 * scaleModelForRender shrinks the pose before GeckoLib applies its own scaling.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renribex.entity.ProfessorPillagerAssaultEngineerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ProfessorPillagerAssaultEngineerGeoRenderer extends GeoEntityRenderer<ProfessorPillagerAssaultEngineerEntity> {

    public ProfessorPillagerAssaultEngineerGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new ProfessorPillagerAssaultEngineerGeoModel());
        // Radius in blocks of the ground shadow drawn under the entity.
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(ProfessorPillagerAssaultEngineerEntity entity) {
        // Must equal the model's getTextureResource path. Changing only one leaves the two methods
        // naming different textures.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/professor_pillager_assault_engineer.png");
    }

    @Override
    public void scaleModelForRender(float scaleX, float scaleY, PoseStack poseStack, ProfessorPillagerAssaultEngineerEntity animatable, BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay) {
        // Runs before super, so 0.93 multiplies whatever scale GeckoLib adds afterwards. A model
        // built two blocks tall renders about 1.86 blocks tall.
        poseStack.scale(0.93F, 0.93F, 0.93F);
        super.scaleModelForRender(scaleX, scaleY, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }
}
