/*
 * Builds and draws a one-part entity model for the orc portal. createBodyLayer defines a single
 * thin box named "frame", the game bakes it into a ModelPart tree, and the constructor keeps that
 * child. Because setupAnim poses nothing, renderToBuffer draws the frame in its defined pose under
 * the caller's pose-stack transforms.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.entity.OrcPortalEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/** A flat standing frame. */
public class OrcPortalModel extends EntityModel<OrcPortalEntity> {
    /** createBodyLayer is registered under this same location, so the renderer can bake it. */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("renribex", "orc_portal"), "main");

    private final ModelPart frame;

    public OrcPortalModel(ModelPart root) {
        // The name must match the one used in createBodyLayer, or the lookup fails when the model
        // is baked.
        this.frame = root.getChild("frame");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The box spans x -16 to 16, y -40 to 0 and z -2 to 2, so it is 32 wide, 40 tall and 4
        // deep. The offset moves the part origin 24 units along y, so in root space the box runs
        // from y -16 to 24.
        root.addOrReplaceChild("frame", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-16.0f, -40.0f, -2.0f, 32.0f, 40.0f, 4.0f, new CubeDeformation(0.0f)),
                PartPose.offset(0.0f, 24.0f, 0.0f));
        // Texture size used to map the box's UV offsets; the box itself starts at texOffs(0, 0).
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Nothing is posed per frame. */
    @Override
    public void setupAnim(OrcPortalEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int colorTint) {
        frame.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
    }
}
