/*
 * Builds the arrow entity's model as a single box and renders it without per-frame posing.
 * createBodyLayer defines the mesh under the child name "arrow", the game bakes it, and the
 * constructor looks up that same name in the baked root, so the two strings must stay equal.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.entity.ArcherArrowEntity;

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

/** A thin shaft along Z; the renderer turns it along the arrow's velocity. */
public class ArcherArrowModel extends EntityModel<ArcherArrowEntity> {
    /** createBodyLayer is registered under this same location, so the renderer can bake it. */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("renribex", "archer_arrow"), "main");

    /**
     * The model's only part; renderToBuffer draws it and nothing else.
     */
    private final ModelPart arrow;

    /**
     * root is the part baked from createBodyLayer; getChild fails if no "arrow" child was defined
     * there.
     */
    public ArcherArrowModel(ModelPart root) {
        this.arrow = root.getChild("arrow");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The box spans -8 to 8 on Z and -0.5 to 0.5 on X and Y: a shaft 16 pixels long and 1
        // pixel thick, centred on the origin so a rotation by the renderer turns it about its
        // middle.
        root.addOrReplaceChild("arrow", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-0.5f, -0.5f, -8.0f, 1.0f, 1.0f, 16.0f, new CubeDeformation(0.0f)),
                PartPose.offset(0.0f, 0.0f, 0.0f));
        // UVs are scaled for a 64 by 64 pixel texture.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Nothing is posed per frame. */
    @Override
    public void setupAnim(ArcherArrowEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int colorTint) {
        // Draws the shaft with the caller's pose, light, overlay and tint passed through
        // unchanged.
        arrow.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
    }
}
