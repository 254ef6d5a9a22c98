/*
 * Builds and draws a one-part entity model for the raft gunner. createBodyLayer defines a single
 * box named "body", the game bakes that definition into a ModelPart tree, and the constructor
 * keeps the "body" child. setupAnim changes nothing, so renderToBuffer always draws the same
 * static body under the caller's pose-stack transforms.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.entity.OrcRaftGunnerEntity;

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

/** A plain seated gunner body. */
public class OrcRaftGunnerModel extends EntityModel<OrcRaftGunnerEntity> {
    /** createBodyLayer is registered under this same location, so the renderer can bake it. */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("renribex", "orc_raft_gunner"), "main");

    private final ModelPart body;

    public OrcRaftGunnerModel(ModelPart root) {
        // The name must match the one used in createBodyLayer, or the lookup fails when the model
        // is baked.
        this.body = root.getChild("body");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The box spans x -4 to 4, y -16 to 0 and z -3 to 3, so it is 8 wide, 16 tall and 6 deep.
        // The 24-unit y offset moves the part origin, so in root space the box runs from y 8 to
        // 24.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0f, -16.0f, -3.0f, 8.0f, 16.0f, 6.0f, new CubeDeformation(0.0f)),
                PartPose.offset(0.0f, 24.0f, 0.0f));
        // A 64 by 64 texture sheet, with the box's UV layout starting at its top-left corner.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Nothing is posed per frame. */
    @Override
    public void setupAnim(OrcRaftGunnerEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int colorTint) {
        body.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
    }
}
