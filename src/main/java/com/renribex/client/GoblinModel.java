/*
 * Builds a goblin model layer of one upright box and renders it unposed. createBodyLayer names the
 * box "body" and the constructor fetches that same name from the baked root, so both strings must
 * match or baking fails.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.entity.GoblinEntity;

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

/** A plain standing body; goblins draw through their GeckoLib renderer, this layer is only registered. */
public class GoblinModel extends EntityModel<GoblinEntity> {
    /** createBodyLayer is registered under this same location, so the renderer can bake it. */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("renribex", "goblin"), "main");

    /**
     * The single part drawn by renderToBuffer.
     */
    private final ModelPart body;

    /**
     * root is the baked form of createBodyLayer.
     */
    public GoblinModel(ModelPart root) {
        this.body = root.getChild("body");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // With the pivot at Y 24 and the box from -12 to 0, the body fills model Y 12 to 24; model
        // Y grows downward, so the box rises 12 pixels from the line at 24, the foot level of
        // vanilla living models, and is 8 wide and 4 deep.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0f, -12.0f, -2.0f, 8.0f, 12.0f, 4.0f, new CubeDeformation(0.0f)),
                PartPose.offset(0.0f, 24.0f, 0.0f));
        // UVs are computed for a 64 by 64 pixel texture.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Nothing is posed per frame. */
    @Override
    public void setupAnim(GoblinEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int colorTint) {
        // Caller's pose, light, overlay and tint reach the body unchanged.
        body.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
    }
}
