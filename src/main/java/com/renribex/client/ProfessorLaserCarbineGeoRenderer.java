/*
 * Renders the carbine entity through GeckoLib with a 0.5-block shadow, shrinking the model
 * uniformly before GeckoLib applies its own scaling.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renribex.entity.ProfessorLaserCarbineEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib entity renderer for {@link ProfessorLaserCarbineEntity}.
 */
public class ProfessorLaserCarbineGeoRenderer extends GeoEntityRenderer<ProfessorLaserCarbineEntity> {

    public ProfessorLaserCarbineGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new ProfessorLaserCarbineGeoModel());
        this.shadowRadius = 0.5f;
    }

    @Override
    public ResourceLocation getTextureLocation(ProfessorLaserCarbineEntity entity) {
        // Builds a fresh location equal to the model's TEXTURE constant; the two must be kept in
        // step.
        return ResourceLocation.fromNamespaceAndPath("renribex",
                "textures/entity/professor_laser_carbine.png");
    }

    @Override
    public void scaleModelForRender(float scaleX, float scaleY, PoseStack poseStack,
                                    ProfessorLaserCarbineEntity animatable, BakedGeoModel model,
                                    boolean isReRender, float partialTick,
                                    int packedLight, int packedOverlay) {
        // Render the model slightly smaller than authored.
        poseStack.scale(0.93f, 0.93f, 0.93f);
        // The 0.93 scale is pushed onto the pose stack before super runs, so it multiplies
        // whatever scaleX and scaleY super applies; example: a part 16 model pixels long renders
        // about 14.9 pixels long at scale 1.
        super.scaleModelForRender(scaleX, scaleY, poseStack, animatable, model,
                isReRender, partialTick, packedLight, packedOverlay);
    }
}
