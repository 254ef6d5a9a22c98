/*
 * Builds and draws a one-part entity model for the mortar bomb. createBodyLayer describes a single
 * box named "bomb", the game bakes that definition into a ModelPart tree, and the constructor
 * picks the "bomb" child out of that tree. setupAnim leaves the pose untouched, so renderToBuffer
 * draws the box exactly as defined, under whatever transforms the caller has already pushed onto
 * the pose stack.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
import net.minecraft.world.entity.Entity;

/** An upright shell; the renderer tips it over once it has landed. */
public class OrcMortarBombModel<T extends Entity> extends EntityModel<T> {
    /** createBodyLayer is registered under this same location, so the renderer can bake it. */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("renribex", "orc_mortar_bomb"), "main");

    private final ModelPart bomb;

    public OrcMortarBombModel(ModelPart root) {
        // The name must match the one given in createBodyLayer, or the lookup fails when the model
        // is built.
        this.bomb = root.getChild("bomb");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The box runs from -3 to 3 on x and z and from -9 to 0 on y, so it is 6 by 6 across and 9
        // tall and ends at the part origin; the zero offset keeps that origin at the model root.
        root.addOrReplaceChild("bomb", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.0f, -9.0f, -3.0f, 6.0f, 9.0f, 6.0f, new CubeDeformation(0.0f)),
                PartPose.offset(0.0f, 0.0f, 0.0f));
        // The texture sheet is declared as 64 by 64, and texOffs(0, 0) puts the box's UV layout at
        // its top-left corner.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Nothing is posed per frame. */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int colorTint) {
        bomb.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
    }
}
