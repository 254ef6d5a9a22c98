/*
 * Builds and draws a fixed torpedo mesh for entity rendering. createBodyLayer puts together a hull
 * part from nine boxes plus a propeller child that holds eight angled blade children, with texture
 * coordinates on a 512 by 512 sheet. The renderer bakes that definition through LAYER_LOCATION and
 * passes the baked root to the constructor, which looks up the parts by the same child names.
 * Drawing the hull part draws all of its children, and setupAnim leaves every part in its built
 * pose.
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

// ====== Torpedo Model ======
public class OrcTorpedoModel<T extends Entity> extends EntityModel<T> {
    /**
     * OrcTorpedoRenderer passes this key to bakeLayer, so the definition from createBodyLayer has
     * to be registered under this same location.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("renribex", "orc_torpedo"), "main");

    private final ModelPart torpedo;
    private final ModelPart propeller;

    /**
     * Expects the root baked from createBodyLayer; the child names here are the same escaped
     * strings used there, and getChild fails if the two drift apart.
     */
    public OrcTorpedoModel(ModelPart root) {
        this.torpedo = root.getChild("\u9c7c\u96f7");
        this.propeller = torpedo.getChild("\u63a8\u673a\u5668");
    }

    /**
     * Model units are sixteenths of a block, so the 147-unit hull box spans about 9.2 blocks along
     * Z; the four wider 25-unit boxes at Z -69, -38, -8 and 23 share one texture offset and so one
     * patch of the sheet.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        CubeDeformation cubeDeformation = new CubeDeformation(0.0f);

        // ====== 鱼雷 ======
        PartDefinition 鱼雷 = root.addOrReplaceChild("\u9c7c\u96f7", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-57.0f, -13.0f, -83.0f, 13.0f, 13.0f, 147.0f, cubeDeformation)
                .texOffs(96, 160).addBox(-62.0f, -17.0f, -69.0f, 25.0f, 25.0f, 21.0f, cubeDeformation)
                .texOffs(96, 160).addBox(-62.0f, -17.0f, -38.0f, 25.0f, 25.0f, 21.0f, cubeDeformation)
                .texOffs(96, 160).addBox(-62.0f, -17.0f, -8.0f, 25.0f, 25.0f, 21.0f, cubeDeformation)
                .texOffs(96, 160).addBox(-62.0f, -17.0f, 23.0f, 25.0f, 25.0f, 21.0f, cubeDeformation)
                .texOffs(96, 206).addBox(-60.0f, -15.0f, 46.0f, 23.0f, 23.0f, 19.0f, cubeDeformation)
                .texOffs(180, 206).addBox(-57.0f, -13.0f, 58.0f, 17.0f, 17.0f, 19.0f, cubeDeformation)
                .texOffs(188, 160).addBox(-60.0f, -15.0f, -102.0f, 21.0f, 21.0f, 25.0f, cubeDeformation)
                .texOffs(0, 160).addBox(-58.0f, -12.0f, -113.0f, 17.0f, 17.0f, 31.0f, cubeDeformation),
                PartPose.offset(0.0f, 24.0f, 0.0f));

        // ====== 推机器 ======
        PartDefinition 推机器 = 鱼雷.addOrReplaceChild("\u63a8\u673a\u5668", CubeListBuilder.create()
                .texOffs(0, 208).addBox(-8.0f, -11.0f, 188.0f, 3.0f, 3.0f, 18.0f, cubeDeformation),
                PartPose.offset(-42.0f, 5.0f, -112.0f));

        // ====== 推进器叶片 ======
        推机器.addOrReplaceChild("\u63a8\u8fdb\u5668\u53f6\u7247_r1", CubeListBuilder.create()
                .texOffs(0, 208).addBox(-2.0f, -3.0f, -1.0f, 3.0f, 3.0f, 18.0f, cubeDeformation),
                PartPose.offsetAndRotation(6.0f, -20.0f, 204.0f, -0.7854f, -1.5708f, 0.0f));
        // Each blade child repeats one 3 by 3 by 18 box and texture region and differs only in its
        // pose; offsets are relative to the propeller pivot, and the -1.5708 yaw (-π/2 radians)
        // turns the box's long axis from Z toward X.
        推机器.addOrReplaceChild("\u63a8\u8fdb\u5668\u53f6\u7247_r2", CubeListBuilder.create()
                .texOffs(0, 208).addBox(-2.0f, -3.0f, -1.0f, 3.0f, 3.0f, 18.0f, cubeDeformation),
                PartPose.offsetAndRotation(-6.0f, -8.0f, 204.0f, -0.7854f, -1.5708f, 0.0f));
        推机器.addOrReplaceChild("\u63a8\u8fdb\u5668\u53f6\u7247_r3", CubeListBuilder.create()
                .texOffs(0, 208).addBox(-2.0f, -3.0f, -1.0f, 3.0f, 3.0f, 18.0f, cubeDeformation),
                PartPose.offsetAndRotation(9.0f, -8.0f, 204.0f, 0.0f, -1.5708f, 0.0f));
        推机器.addOrReplaceChild("\u63a8\u8fdb\u5668\u53f6\u7247_r4", CubeListBuilder.create()
                .texOffs(0, 208).addBox(-2.0f, -3.0f, -1.0f, 3.0f, 3.0f, 18.0f, cubeDeformation),
                PartPose.offsetAndRotation(-8.0f, 6.0f, 204.0f, 0.0f, -1.5708f, 1.5708f));
        推机器.addOrReplaceChild("\u63a8\u8fdb\u5668\u53f6\u7247_r5", CubeListBuilder.create()
                .texOffs(0, 208).addBox(-2.0f, -3.0f, -1.0f, 3.0f, 3.0f, 18.0f, cubeDeformation),
                PartPose.offsetAndRotation(-8.0f, -9.0f, 204.0f, 0.0f, -1.5708f, 1.5708f));
        // A pitch of ±0.7854 (π/4) tilts blades diagonally, while a roll of 1.5708 (π/2) stands
        // others on another axis, giving the set its spread of angles.
        推机器.addOrReplaceChild("\u63a8\u8fdb\u5668\u53f6\u7247_r6", CubeListBuilder.create()
                .texOffs(0, 208).addBox(-2.0f, -3.0f, -1.0f, 3.0f, 3.0f, 18.0f, cubeDeformation),
                PartPose.offsetAndRotation(4.0f, 3.0f, 204.0f, 0.7854f, -1.5708f, 0.0f));
        推机器.addOrReplaceChild("\u63a8\u8fdb\u5668\u53f6\u7247_r7", CubeListBuilder.create()
                .texOffs(0, 208).addBox(-2.0f, -3.0f, -1.0f, 3.0f, 3.0f, 18.0f, cubeDeformation),
                PartPose.offsetAndRotation(-8.0f, -9.0f, 204.0f, 0.7854f, -1.5708f, 0.0f));
        推机器.addOrReplaceChild("\u63a8\u8fdb\u5668\u53f6\u7247_r8", CubeListBuilder.create()
                .texOffs(0, 208).addBox(-2.0f, -3.0f, -1.0f, 3.0f, 3.0f, 18.0f, cubeDeformation),
                PartPose.offsetAndRotation(-6.0f, -8.0f, 204.0f, 0.0f, -1.5708f, 0.0f));

        // texOffs pixel positions are divided by these dimensions to get UVs, so the texture's
        // layout has to match a 512 by 512 sheet.
        return LayerDefinition.create(mesh, 512, 512);
    }

    /**
     * Left empty, so no part moves between frames; OrcTorpedoRenderer never calls it either, so
     * any animation added here would also need a call from the renderer.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int colorTint) {
        // Only the hull part is rendered directly; the propeller and its blades are its
        // descendants and are drawn with it under its transform.
        torpedo.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
    }
}
