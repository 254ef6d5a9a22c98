/*
 * Renders the quartermaster through GeckoLib, using a ProfessorQuartermasterGeoModel created in
 * the constructor. Each frame it scales the model by 0.93 before GeckoLib's own scaling runs.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renribex.entity.ProfessorQuartermasterEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ProfessorQuartermasterGeoRenderer extends GeoEntityRenderer<ProfessorQuartermasterEntity> {

    public ProfessorQuartermasterGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new ProfessorQuartermasterGeoModel());
        // Ground shadow radius in blocks.
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(ProfessorQuartermasterEntity entity) {
        // Must match ProfessorQuartermasterGeoModel.getTextureResource, which builds the same
        // location separately.
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/professor_quartermaster.png");
    }

    @Override
    public void scaleModelForRender(float scaleX, float scaleY, PoseStack poseStack, ProfessorQuartermasterEntity animatable, BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay) {
        // Applied ahead of super, so GeckoLib's later scaling multiplies with it. A two-block
        // model ends up about 1.86 blocks tall.
        poseStack.scale(0.93F, 0.93F, 0.93F);
        super.scaleModelForRender(scaleX, scaleY, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }
}
