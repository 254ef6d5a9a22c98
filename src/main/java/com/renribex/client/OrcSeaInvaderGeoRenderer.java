/*
 * Renders OrcSeaInvaderEntity through GeckoLib with a 0.5 shadow radius, and adds a fixed pitch to
 * the whole model while the entity sprints and is not riding anything.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.renribex.entity.OrcSeaInvaderEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcSeaInvaderGeoRenderer extends GeoEntityRenderer<OrcSeaInvaderEntity> {

    public OrcSeaInvaderGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcSeaInvaderGeoModel());
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcSeaInvaderEntity instance) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/orc_sea_invader.png");
    }

    @Override
    protected void applyRotations(OrcSeaInvaderEntity entityLiving, PoseStack poseStack,
            float ageInTicks, float rotationYaw, float partialTick, float netHeadYaw) {
        super.applyRotations(entityLiving, poseStack, ageInTicks, rotationYaw, partialTick, netHeadYaw);
        // The base rotations run first, so the -25 degree turn about X happens in the entity's
        // already-yawed frame and tilts it relative to its own facing. A passenger never tilts,
        // even with its sprinting flag set.
        if (entityLiving.isSprinting() && !entityLiving.isPassenger()) {
            poseStack.mulPose(Axis.XP.rotationDegrees(-25.0F));
        }
    }
}
