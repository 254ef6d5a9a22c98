/*
 * Builds and draws a fixed raft out of plain cubes for OrcRaftEntity. createBodyLayer registers
 * six named root parts, two of which hold child cubes added by the addCrossbar and addBoardCube
 * helpers, and packs them into a 256x256 texture layer. The constructor then fetches those six
 * parts from the baked root by the same names, and renderToBuffer draws them. The name strings are
 * the only link between building and lookup, so the two sides must change together.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.entity.OrcRaftEntity;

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

public class OrcRaftModel extends EntityModel<OrcRaftEntity> {

    /**
     * The renderer bakes the model under this key, so the layer from createBodyLayer has to be
     * registered under the same key.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("renribex", "orc_raft"), "main");

    private final ModelPart verticalStick;
    private final ModelPart crossbars;
    private final ModelPart bigBoard;
    private final ModelPart oar1;
    private final ModelPart oar2;
    private final ModelPart bbMain;

    public OrcRaftModel(ModelPart root) {
        this.verticalStick = root.getChild("木签竖棒");
        this.crossbars     = root.getChild("木签横棒");
        this.bigBoard      = root.getChild("大木板");
        // The oar names come from addOar's flip flag: false gives the first, true the second.
        this.oar1          = root.getChild("船桨");
        this.oar2          = root.getChild("船桨2");
        this.bbMain        = root.getChild("bb_main");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        CubeDeformation noDeform = new CubeDeformation(0.0F);

        // One long beam, 2 wide, 2 tall and 75 deep, spanning z -33 to 42. At x -21 it is the
        // outermost of seven parallel beams spaced 6 apart; the other six are in bb_main.
        root.addOrReplaceChild("木签竖棒",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-21.0F, -2.0F, -33.0F, 2.0F, 2.0F, 75.0F, noDeform),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // The child offsets below are measured from this group's pivot at y 24, not from the root.
        PartDefinition crossbars = root.addOrReplaceChild("木签横棒",
                CubeListBuilder.create().texOffs(86, 94)
                        .addBox(-9.0F, -2.0F, -29.0F, 15.0F, 2.0F, 2.0F, noDeform),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // yRot is in radians, so 0.3491 turns this bar about 20 degrees around the vertical axis.
        // Each index gives a distinct child name, and reusing an index would replace the earlier
        // bar.
        addCrossbar(crossbars, 0, -7.0F, 0.0F, -22.0F, 0.3491F);
        addCrossbar(crossbars, 1, -8.0F, 0.0F,   5.0F, -0.0873F);
        addCrossbar(crossbars, 2, -7.0F, 0.0F,  -1.0F, 0.2618F);
        addCrossbar(crossbars, 3, -11.0F, 0.0F, -12.0F, -0.4363F);
        addCrossbar(crossbars, 4, -12.0F, 0.0F, -32.0F, 0.2182F);
        addCrossbar(crossbars, 5,  22.0F, 0.0F, -30.0F, 0.1309F);
        addCrossbar(crossbars, 6,  17.0F, 0.0F, -23.0F, -0.2182F);
        addCrossbar(crossbars, 7,   8.0F, 0.0F,  -8.0F, -0.3054F);
        addCrossbar(crossbars, 8,  13.0F, 0.0F, -12.0F, -0.1309F);
        addCrossbar(crossbars, 9,  22.0F, 0.0F,   4.0F, 0.2618F);
        addCrossbar(crossbars, 10, 20.0F, 0.0F,  -2.0F, 0.48F);
        addCrossbar(crossbars, 11,  5.0F, 0.0F,   7.0F, -0.3054F);
        addCrossbar(crossbars, 12,-13.0F, 0.0F,  14.0F, -0.3054F);
        addCrossbar(crossbars, 13, -2.0F, 0.0F,  22.0F, -0.0873F);
        addCrossbar(crossbars, 14, 12.0F, 0.0F,  15.0F, 0.1309F);
        addCrossbar(crossbars, 15, 17.0F, 0.0F,  21.0F, -0.1745F);
        addCrossbar(crossbars, 16, 17.0F, 0.0F,  28.0F, -0.1745F);
        addCrossbar(crossbars, 17,  6.0F, 0.0F,  33.0F, 0.2182F);
        addCrossbar(crossbars, 18, -6.0F, 0.0F,  37.0F, -0.2182F);

        // This empty group only supplies a pivot at y 8. Its boards add their own y 17, so they
        // sit at 8 + 17 = 25 and their boxes span y 23 to 25.
        PartDefinition bigBoard = root.addOrReplaceChild("大木板",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, 8.0F, 0.0F));

        addBoardCube(bigBoard, 0, -12.0F, 17.0F, 39.0F, -0.4363F);
        addBoardCube(bigBoard, 1,  15.0F, 17.0F, 20.0F, 0.5236F);
        addBoardCube(bigBoard, 2,  -7.0F, 17.0F, 12.0F, 0.7854F);
        addBoardCube(bigBoard, 3,   6.0F, 17.0F,  0.0F, 0.5236F);

        // Both oars have the same geometry and differ only in position and yaw. -1.8326 rad is
        // about -105 degrees and -0.5236 is -30.
        addOar(root, 11.0F, 40.0F,  45.0F, -1.8326F, false);
        addOar(root, 22.0F, 39.0F,  39.0F, -0.5236F, true);

        // The six beams at x -15, -9, -3, 3, 9 and 15 match the vertical stick's size and texture.
        // Together they form seven beams 6 apart, with a 4-unit gap between each pair.
        root.addOrReplaceChild("bb_main",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-15.0F, -2.0F, -33.0F, 2.0F, 2.0F, 75.0F, noDeform)
                        .texOffs(0, 0).addBox(-9.0F, -2.0F, -33.0F, 2.0F, 2.0F, 75.0F, noDeform)
                        .texOffs(0, 0).addBox(-3.0F, -2.0F, -33.0F, 2.0F, 2.0F, 75.0F, noDeform)
                        .texOffs(0, 0).addBox(3.0F,  -2.0F, -33.0F, 2.0F, 2.0F, 75.0F, noDeform)
                        .texOffs(0, 0).addBox(9.0F,  -2.0F, -33.0F, 2.0F, 2.0F, 75.0F, noDeform)
                        .texOffs(0, 0).addBox(15.0F, -2.0F, -33.0F, 2.0F, 2.0F, 75.0F, noDeform),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * The box runs from x -14 to 1, so the pivot sits near one end and yRot swings the bar around
     * that end.
     */
    private static void addCrossbar(PartDefinition parent, int idx, float x, float y, float z, float yRot) {
        parent.addOrReplaceChild("crossbar_" + idx,
                CubeListBuilder.create().texOffs(86, 94)
                        .addBox(-14.0F, -2.0F, -1.0F, 15.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(x, y, z, 0.0F, yRot, 0.0F));
    }

    /**
     * The 17 by 26 plank runs from z -25 to 1, so it also rotates about a point near one edge.
     */
    private static void addBoardCube(PartDefinition parent, int idx, float x, float y, float z, float yRot) {
        parent.addOrReplaceChild("board_cube_" + idx,
                CubeListBuilder.create().texOffs(0, 77)
                        .addBox(-6.0F, -2.0F, -25.0F, 17.0F, 2.0F, 26.0F),
                PartPose.offsetAndRotation(x, y, z, 0.0F, yRot, 0.0F));
    }

    /**
     * An oar is a 38-long shaft from x -38 to 0 plus four overlapping blade plates spanning x -57
     * to -37. The pivot at x 0 is the shaft's inner end. Two calls with the same flip would
     * replace the first oar.
     */
    private static void addOar(PartDefinition parent, float x, float y, float z, float yRot, boolean flip) {
        String name = flip ? "船桨2" : "船桨";
        parent.addOrReplaceChild(name,
                CubeListBuilder.create().texOffs(86, 77)
                        .addBox(-38.0F, -20.0F, -1.0F, 38.0F, 3.0F, 3.0F)
                        .texOffs(86, 83).addBox(-48.0F, -19.0F, -4.0F, 11.0F, 2.0F, 9.0F)
                        .texOffs(86, 83).addBox(-57.0F, -19.0F, -4.0F, 11.0F, 2.0F, 9.0F)
                        .texOffs(86, 83).addBox(-49.0F, -19.0F, -2.0F, 11.0F, 2.0F, 9.0F)
                        .texOffs(86, 83).addBox(-49.0F, -19.0F, -6.0F, 11.0F, 2.0F, 9.0F),
                PartPose.offsetAndRotation(x, y, z, 0.0F, yRot, 0.0F));
    }

    /**
     * Left empty, so the raft always keeps the poses baked by createBodyLayer.
     */
    @Override
    public void setupAnim(OrcRaftEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
    }

    /**
     * Each ModelPart also draws its children, so the 19 crossbars and 4 boards render without
     * fields of their own.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int colorTint) {
        verticalStick.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        crossbars.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        bigBoard.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        oar1.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        oar2.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        bbMain.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
    }
}
