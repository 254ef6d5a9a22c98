/*
 * Defines a fixed block model for a submarine-like entity out of named parts, boxes and pivots.
 * createBodyLayer describes the whole mesh on a 512×512 texture, and the game bakes that
 * definition into a ModelPart tree. The constructor then pulls named parts out of that tree into
 * fields. renderToBuffer draws every part that sits directly under the root, in turn, using the
 * caller's pose stack, light, overlay and tint, and each part also draws its own children.
 * setupAnim changes no pose, so the model always renders exactly as defined. The child names
 * written in createBodyLayer and read in the constructor must match character for character, and
 * the constructor must only receive a root baked from this layer definition.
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

/**
 * Generic over any Entity subtype so that any entity renderer can use it. No method reads the
 * entity, so every instance gets the same geometry.
 */
public class OrcSubmarineModel<T extends Entity> extends EntityModel<T> {

    /**
     * Key for this model's baked layer: namespace "renribex", path "orc_submarine", layer
     * "main". createBodyLayer must be registered under the same key that bakes the root passed to
     * the constructor, or the getChild calls will not find these part names.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("renribex", "orc_submarine"), "main");

    /**
     * Only fields read straight from root are passed to render in renderToBuffer. The fields taken
     * from another part (leftShell, bone, bodyMain, sidePlate, sidePlate2, sealedPlate, topCap,
     * tailPlate, propellerBox1, propellerBox2) are drawn by their parent's render call, which
     * recurses into children. Passing one of them to render as well would draw its boxes a second
     * time, in the wrong frame.
     */
    private final ModelPart leftShell2;
    private final ModelPart leftShell;
    private final ModelPart rightShell;
    private final ModelPart bottomShell;
    private final ModelPart bone;
    private final ModelPart topShell;
    private final ModelPart frontShell;
    private final ModelPart bodyMain;
    private final ModelPart sidePlate;
    private final ModelPart sidePlate2;
    private final ModelPart sealedPlate;
    private final ModelPart topCap;
    private final ModelPart propeller;
    private final ModelPart blades;
    private final ModelPart tailPlate;
    private final ModelPart topFin;
    private final ModelPart mortar1;
    private final ModelPart bomb1;
    private final ModelPart bomb2;
    private final ModelPart bomb3;
    private final ModelPart bomb4;
    private final ModelPart mortar2;
    private final ModelPart bomb5;
    private final ModelPart bomb6;
    private final ModelPart bomb7;
    private final ModelPart bomb8;
    private final ModelPart torpedo1;
    private final ModelPart propellerBox1;
    private final ModelPart torpedo2;
    private final ModelPart propellerBox2;
    private final ModelPart sideFin1;
    private final ModelPart sideFin2;
    private final ModelPart bbMain;

    /**
     * getChild only searches the direct children of the part it is called on. Each nested part is
     * therefore fetched from its parent field, not from root, and that parent field must be
     * assigned on an earlier line or the lookup dereferences null. If a name differs in any way
     * from the one used in createBodyLayer, getChild throws and construction fails.
     */
    public OrcSubmarineModel(ModelPart root) {
        this.leftShell2 = root.getChild("左侧机壳2");
        // This lookup must stay after the assignment of leftShell2, because it is nested under
        // that part and not under root.
        this.leftShell = this.leftShell2.getChild("左侧机壳");
        this.rightShell = root.getChild("右侧机壳");
        this.bottomShell = root.getChild("底部机壳");
        // bone is defined with an empty cube list and a zero offset, so it contributes no
        // geometry. The lookup still requires the name to exist under the bottom shell.
        this.bone = this.bottomShell.getChild("bone");
        this.topShell = root.getChild("顶部机壳");
        this.frontShell = root.getChild("前部机壳");
        // Five parts hang under the front shell: bodyMain, both side plates, the sealed plate and
        // the top cap. All of them pick up its y offset of 24 when rendered.
        this.bodyMain = this.frontShell.getChild("主体");
        this.sidePlate = this.frontShell.getChild("侧板");
        this.sidePlate2 = this.frontShell.getChild("侧板2");
        this.sealedPlate = this.frontShell.getChild("封闭板");
        this.topCap = this.frontShell.getChild("前顶罩子");
        // The part behind this field is defined with an empty cube list. Rendering it applies its
        // offset but draws nothing of its own.
        this.propeller = root.getChild("推进器");
        this.blades = root.getChild("叶片");
        // tailPlate is a child of the blades part, not of root, so it is reached through blades.
        this.tailPlate = this.blades.getChild("尾部封板");
        this.topFin = root.getChild("顶部鳞");
        this.mortar1 = root.getChild("刺猫点炸发射器1");
        this.bomb1 = root.getChild("炸弹1");
        this.bomb2 = root.getChild("炸弹2");
        this.bomb3 = root.getChild("炸弹3");
        this.bomb4 = root.getChild("炸弹4");
        this.mortar2 = root.getChild("刺猫点炸发射器2");
        this.bomb5 = root.getChild("炸弹5");
        this.bomb6 = root.getChild("炸弹6");
        this.bomb7 = root.getChild("炸弹7");
        this.bomb8 = root.getChild("炸弹8");
        this.torpedo1 = root.getChild("鱼雷");
        // Each torpedo holds its own propeller child. The two children have different names, "推机器"
        // and "推机器2", and each lookup must use the name defined under that torpedo.
        this.propellerBox1 = this.torpedo1.getChild("推机器");
        this.torpedo2 = root.getChild("鱼雷2");
        this.propellerBox2 = this.torpedo2.getChild("推机器2");
        this.sideFin1 = root.getChild("侧部鳞1");
        this.sideFin2 = root.getChild("侧部鳞2");
        this.bbMain = root.getChild("bb_main");
    }

    /**
     * Builds the whole part tree in model units, where 16 units make one block and Y points down,
     * as vanilla models use. Each addOrReplaceChild call returns the new child's PartDefinition.
     * That return value is kept in a local only when more children hang off it. The
     * LayerDefinition returned here is the one registered under LAYER_LOCATION and later baked
     * into the root that the constructor reads.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();
        // A zero CubeDeformation makes every box exactly its stated size. This one instance is
        // shared by all boxes built directly in this method, while each helper below creates its
        // own.
        CubeDeformation nd = new CubeDeformation(0.0F);

        // 左侧机壳2
        PartDefinition partdefinition1 = partdefinition.addOrReplaceChild("左侧机壳2",
                CubeListBuilder.create().texOffs(84, 319).addBox(-37.0F, 1.0F, -49.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(84, 319).addBox(-37.0F, -24.0F, -49.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(84, 319).addBox(-37.0F, -49.0F, -49.0F, 2.0F, 25.0F, 25.0F, nd),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, -1.5708F, 0.0F, 0.0F));
        // cube_r1 and cube_r2 hang under 左侧机壳2, so the parent's offset (0, 24, 0) and its -1.5708
        // rad (-90°) X turn are applied first. Their own Y turn of ±0.4363 rad (about ±25°) is
        // measured in that already-turned frame. The three 2×25×25 boxes in cube_r1 stack end to
        // end, at y -50..-25, -25..0 and 0..25, forming one 75-unit slab.
        partdefinition1.addOrReplaceChild("cube_r1",
                CubeListBuilder.create().texOffs(84, 319).addBox(-1.0F, -25.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(84, 319).addBox(-1.0F, -50.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(84, 319).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd),
                PartPose.offsetAndRotation(-26.0F, 1.0F, -71.0F, 0.0F, -0.4363F, 0.0F));
        // cube_r2 uses the same three boxes shifted one box down, covering y -25..50, and turns
        // +25° where cube_r1 turns -25°.
        partdefinition1.addOrReplaceChild("cube_r2",
                CubeListBuilder.create().texOffs(84, 319).addBox(-1.0F, -25.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(84, 319).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(84, 319).addBox(-1.0F, 25.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd),
                PartPose.offsetAndRotation(-36.0F, -24.0F, -24.0F, 0.0F, 0.4363F, 0.0F));

        // 左侧机壳
        partdefinition1.addOrReplaceChild("左侧机壳",
                CubeListBuilder.create(),
                PartPose.offset(-18.0F, 26.0F, -48.0F));

        // 右侧机壳
        PartDefinition partdefinition2 = partdefinition.addOrReplaceChild("右侧机壳",
                CubeListBuilder.create().texOffs(84, 319).addBox(-1.0F, -25.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(84, 319).addBox(-1.0F, -50.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(84, 319).addBox(-1.0F, -75.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd),
                PartPose.offsetAndRotation(24.0F, -24.0F, 49.0F, -1.5708F, 3.1416F, 0.0F));
        // The right shell's own boxes run y -75..0, and the part is turned -90° about X and π
        // (180°) about Y. Its two children are therefore placed and turned inside that doubly
        // turned frame. cube_r3 and cube_r4 use the same slab, tilted +25° and -25° about Y.
        partdefinition2.addOrReplaceChild("cube_r3",
                CubeListBuilder.create().texOffs(84, 319).addBox(-1.0F, -25.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(84, 319).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(84, 319).addBox(-1.0F, 25.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd),
                PartPose.offsetAndRotation(0.0F, -50.0F, 24.0F, 0.0F, 0.4363F, 0.0F));
        partdefinition2.addOrReplaceChild("cube_r4",
                CubeListBuilder.create().texOffs(84, 319).addBox(-1.0F, -25.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(84, 319).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(84, 319).addBox(-1.0F, 25.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd),
                PartPose.offsetAndRotation(10.0F, -50.0F, -23.0F, 0.0F, -0.4363F, 0.0F));

        // 底部机壳
        PartDefinition partdefinition3 = partdefinition.addOrReplaceChild("底部机壳",
                CubeListBuilder.create().texOffs(318, 290).addBox(-25.0F, -2.0F, -26.0F, 19.0F, 2.0F, 25.0F, nd)
                              .texOffs(318, 290).addBox(-25.0F, -2.0F, -1.0F, 19.0F, 2.0F, 25.0F, nd)
                              .texOffs(318, 290).addBox(-25.0F, -2.0F, 24.0F, 19.0F, 2.0F, 25.0F, nd)
                              .texOffs(318, 290).addBox(-6.0F, -2.0F, 24.0F, 19.0F, 2.0F, 25.0F, nd)
                              .texOffs(318, 290).addBox(-6.0F, -2.0F, -1.0F, 19.0F, 2.0F, 25.0F, nd)
                              .texOffs(318, 290).addBox(-6.0F, -2.0F, -26.0F, 19.0F, 2.0F, 25.0F, nd),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // The bottom shell's 19×2×25 boxes tile x -25..13 in two columns (-25..-6 and -6..13) and
        // z -26..49 in three rows. The top shell below uses the same x/z grid at y -72 instead of
        // -2, 70 units higher. Both shells have a parent offset of y 24, which puts them at y
        // 22..24 and -48..-46 in root space.
        partdefinition3.addOrReplaceChild("bone",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // 顶部机壳
        partdefinition.addOrReplaceChild("顶部机壳",
                CubeListBuilder.create().texOffs(318, 290).addBox(-6.0F, -72.0F, 24.0F, 19.0F, 2.0F, 25.0F, nd)
                              .texOffs(318, 290).addBox(-6.0F, -72.0F, -1.0F, 19.0F, 2.0F, 25.0F, nd)
                              .texOffs(318, 290).addBox(-25.0F, -72.0F, -1.0F, 19.0F, 2.0F, 25.0F, nd)
                              .texOffs(318, 290).addBox(-25.0F, -72.0F, 24.0F, 19.0F, 2.0F, 25.0F, nd)
                              .texOffs(318, 290).addBox(-25.0F, -72.0F, -26.0F, 19.0F, 2.0F, 25.0F, nd)
                              .texOffs(318, 290).addBox(-6.0F, -72.0F, -26.0F, 19.0F, 2.0F, 25.0F, nd)
                              .texOffs(318, 290).addBox(-6.0F, -72.0F, -1.0F, 19.0F, 2.0F, 25.0F, nd),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // 前部机壳
        PartDefinition partdefinition4 = partdefinition.addOrReplaceChild("前部机壳",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // Each successive 39×16×8 box in bodyMain steps 3 units in +y and 5 or 6 units in -z,
        // giving a staircase profile. For example, (y -2, z -32), then (1, -37), up to (19, -68).
        // The part's offset (12, -70, 0) adds to the front shell's (0, 24, 0), so its pivot sits
        // at (12, -46, 0) in root space. The final 45×57×2 box lies at z 47..49, at the far end
        // from the staircase.
        partdefinition4.addOrReplaceChild("主体",
                CubeListBuilder.create().texOffs(158, 303).addBox(-37.0F, -2.0F, -32.0F, 39.0F, 16.0F, 8.0F, nd)
                              .texOffs(158, 303).addBox(-37.0F, 1.0F, -37.0F, 39.0F, 16.0F, 8.0F, nd)
                              .texOffs(158, 303).addBox(-37.0F, 4.0F, -42.0F, 39.0F, 16.0F, 8.0F, nd)
                              .texOffs(158, 303).addBox(-37.0F, 7.0F, -47.0F, 39.0F, 16.0F, 8.0F, nd)
                              .texOffs(158, 303).addBox(-37.0F, 10.0F, -52.0F, 39.0F, 16.0F, 8.0F, nd)
                              .texOffs(158, 303).addBox(-37.0F, 13.0F, -57.0F, 39.0F, 16.0F, 8.0F, nd)
                              .texOffs(158, 303).addBox(-37.0F, 16.0F, -63.0F, 39.0F, 16.0F, 8.0F, nd)
                              .texOffs(158, 303).addBox(-37.0F, 19.0F, -68.0F, 39.0F, 16.0F, 8.0F, nd)
                              .texOffs(158, 303).addBox(-37.0F, 35.0F, -70.0F, 39.0F, 16.0F, 8.0F, nd)
                              .texOffs(158, 303).addBox(-37.0F, 51.0F, -68.0F, 39.0F, 16.0F, 8.0F, nd)
                              .texOffs(164, 160).addBox(-38.0F, 68.0F, -55.0F, 39.0F, 2.0F, 29.0F, nd)
                              .texOffs(158, 303).addBox(-38.0F, 54.0F, -63.0F, 39.0F, 16.0F, 8.0F, nd)
                              .texOffs(164, 244).addBox(-40.0F, 5.0F, 47.0F, 45.0F, 57.0F, 2.0F, nd),
                PartPose.offset(12.0F, -70.0F, 0.0F));

        // sidePlate has a zero offset, so its main box is given in the front shell's frame. Its
        // child cube_r5 mixes a 0.5113 rad (about 29.3°) Z tilt with small X and Y tilts of about
        // 1.2° and 1.3°. cube_r6 only tilts -0.4363 rad (-25°) about Z.
        PartDefinition partdefinition6 = partdefinition4.addOrReplaceChild("侧板",
                CubeListBuilder.create().texOffs(320, 50).addBox(-36.0F, -48.0F, -51.0F, 2.0F, 25.0F, 25.0F, nd),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        partdefinition6.addOrReplaceChild("cube_r5",
                CubeListBuilder.create().texOffs(138, 327).addBox(-1.0F, -14.0F, -15.0F, 2.0F, 14.0F, 25.0F, nd),
                PartPose.offsetAndRotation(-35.0F, -48.0F, -36.0F, 0.0211F, 0.0222F, 0.5113F));

        partdefinition6.addOrReplaceChild("cube_r6",
                CubeListBuilder.create().texOffs(320, 50).addBox(-1.0F, -25.0F, -16.0F, 2.0F, 25.0F, 25.0F, nd),
                PartPose.offsetAndRotation(-25.0F, -1.0F, -35.0F, 0.0F, 0.0F, -0.4363F));

        // sidePlate2's main box lies at x 23..25, across from sidePlate's box at x -36..-34. Its
        // children cube_r7 and cube_r8 tilt -25° and +25° about Z.
        PartDefinition partdefinition7 = partdefinition4.addOrReplaceChild("侧板2",
                CubeListBuilder.create().texOffs(320, 50).addBox(23.0F, -50.0F, -51.0F, 2.0F, 25.0F, 25.0F, nd),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        partdefinition7.addOrReplaceChild("cube_r7",
                CubeListBuilder.create().texOffs(192, 327).addBox(-1.0F, -11.0F, -1.0F, 2.0F, 11.0F, 25.0F, nd),
                PartPose.offsetAndRotation(24.0F, -50.0F, -50.0F, 0.0F, 0.0F, -0.4363F));

        partdefinition7.addOrReplaceChild("cube_r8",
                CubeListBuilder.create().texOffs(320, 50).addBox(-1.0F, -25.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd),
                PartPose.offsetAndRotation(13.0F, -2.0F, -50.0F, 0.0F, 0.0F, 0.4363F));

        // For a w×h×d box, the texture net starting at texOffs(u, v) is 2(w+d) wide and d+h tall.
        // The 5×7×4 boxes at (380, 239) use u 380..398 and v 239..250, so the 3×7×4 box at (380,
        // 250) starts right below them. That box's net ends at v 261, where the 3×5×4 box at (380,
        // 261) begins. Moving one of these offsets makes the regions overlap on the texture.
        PartDefinition partdefinition8 = partdefinition4.addOrReplaceChild("封闭板",
                CubeListBuilder.create().texOffs(82, 160).addBox(13.0F, -51.0F, -62.0F, 4.0F, 50.0F, 37.0F, nd)
                              .texOffs(0, 160).addBox(-28.0F, -52.0F, -62.0F, 4.0F, 52.0F, 37.0F, nd)
                              .texOffs(258, 290).addBox(-29.0F, -60.0F, -51.0F, 5.0F, 49.0F, 25.0F, nd)
                              .texOffs(380, 239).addBox(-29.0F, -68.0F, -30.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(-29.0F, -66.0F, -34.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(-29.0F, -64.0F, -38.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(376, 148).addBox(14.0F, -68.0F, -30.0F, 5.0F, 8.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(19.0F, -50.0F, -53.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 250).addBox(19.0F, -53.0F, -53.0F, 3.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(19.0F, -51.0F, -53.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(246, 327).addBox(19.0F, -55.0F, -53.0F, 2.0F, 7.0F, 4.0F, nd)
                              .texOffs(246, 338).addBox(19.0F, -59.0F, -53.0F, 1.0F, 7.0F, 4.0F, nd)
                              .texOffs(246, 338).addBox(19.0F, -56.0F, -53.0F, 1.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(19.0F, -43.0F, -53.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(-34.0F, -43.0F, -53.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(-34.0F, -36.0F, -53.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(-34.0F, -29.0F, -53.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(-34.0F, -27.0F, -53.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(-34.0F, -36.0F, -53.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(-34.0F, -50.0F, -53.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(-34.0F, -51.0F, -53.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(19.0F, -36.0F, -53.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(19.0F, -31.0F, -53.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 261).addBox(19.0F, -27.0F, -53.0F, 3.0F, 5.0F, 4.0F, nd)
                              .texOffs(246, 349).addBox(19.0F, -23.0F, -53.0F, 2.0F, 5.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(14.0F, -66.0F, -34.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(380, 239).addBox(14.0F, -64.0F, -38.0F, 5.0F, 7.0F, 4.0F, nd)
                              .texOffs(96, 247).addBox(14.0F, -60.0F, -52.0F, 5.0F, 46.0F, 26.0F, nd),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // cube_r9 and cube_r10 near x 17..18 turn +0.4363 rad about Y. cube_r11 and cube_r12 near
        // x -30..-31 turn -0.4363 rad. The two pairs are therefore angled in opposite directions.
        // The four tall 3-wide boxes differ only slightly in height (36, 39, 37, 40) and pivot.
        partdefinition8.addOrReplaceChild("cube_r9",
                CubeListBuilder.create().texOffs(192, 363).addBox(-1.0F, -47.0F, -11.0F, 3.0F, 36.0F, 12.0F, nd),
                PartPose.offsetAndRotation(17.0F, -8.0F, -50.0F, 0.0F, 0.4363F, 0.0F));

        partdefinition8.addOrReplaceChild("cube_r10",
                CubeListBuilder.create().texOffs(350, 237).addBox(-1.0F, -50.0F, -11.0F, 3.0F, 39.0F, 12.0F, nd),
                PartPose.offsetAndRotation(18.0F, -5.0F, -50.0F, 0.0F, 0.4363F, 0.0F));

        partdefinition8.addOrReplaceChild("cube_r11",
                CubeListBuilder.create().texOffs(340, 353).addBox(-1.0F, -48.0F, -11.0F, 3.0F, 37.0F, 12.0F, nd),
                PartPose.offsetAndRotation(-30.0F, -8.0F, -52.0F, 0.0F, -0.4363F, 0.0F));

        partdefinition8.addOrReplaceChild("cube_r12",
                CubeListBuilder.create().texOffs(44, 339).addBox(-1.0F, -51.0F, -11.0F, 3.0F, 40.0F, 12.0F, nd),
                PartPose.offsetAndRotation(-31.0F, -3.0F, -52.0F, 0.0F, -0.4363F, 0.0F));

        // topCap has a zero offset, so its coordinates share the front shell's frame. Its last
        // 39×16×8 box reuses texOffs (158, 303), the same texture region as bodyMain's staircase
        // boxes.
        PartDefinition partdefinition9 = partdefinition4.addOrReplaceChild("前顶罩子",
                CubeListBuilder.create().texOffs(270, 237).addBox(-24.0F, -47.0F, -69.0F, 9.0F, 5.0F, 2.0F, nd)
                              .texOffs(270, 237).addBox(4.0F, -47.0F, -69.0F, 9.0F, 5.0F, 2.0F, nd)
                              .texOffs(374, 68).addBox(-12.0F, -32.0F, -74.0F, 13.0F, 9.0F, 5.0F, nd)
                              .texOffs(374, 68).addBox(-8.0F, -32.0F, -74.0F, 13.0F, 9.0F, 5.0F, nd)
                              .texOffs(374, 68).addBox(-16.0F, -32.0F, -74.0F, 13.0F, 9.0F, 5.0F, nd)
                              .texOffs(374, 68).addBox(-12.0F, -32.0F, -77.0F, 13.0F, 9.0F, 5.0F, nd)
                              .texOffs(374, 82).addBox(-10.0F, -31.0F, -82.0F, 10.0F, 7.0F, 5.0F, nd)
                              .texOffs(374, 68).addBox(-12.0F, -26.0F, -74.0F, 13.0F, 9.0F, 5.0F, nd)
                              .texOffs(374, 68).addBox(-12.0F, -36.0F, -74.0F, 13.0F, 9.0F, 5.0F, nd)
                              .texOffs(374, 68).addBox(-12.0F, -43.0F, -72.0F, 13.0F, 9.0F, 5.0F, nd)
                              .texOffs(374, 68).addBox(-15.0F, -43.0F, -71.0F, 13.0F, 9.0F, 5.0F, nd)
                              .texOffs(374, 68).addBox(-9.0F, -43.0F, -71.0F, 13.0F, 9.0F, 5.0F, nd)
                              .texOffs(374, 68).addBox(-12.0F, -47.0F, -70.0F, 13.0F, 9.0F, 5.0F, nd)
                              .texOffs(380, 261).addBox(19.0F, -27.0F, -53.0F, 3.0F, 5.0F, 4.0F, nd)
                              .texOffs(158, 303).addBox(-25.0F, -19.0F, -68.0F, 39.0F, 16.0F, 8.0F, nd),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // cube_r13 through cube_r17 are the same 2×14×2 post at z -69 and y -3, placed at x 3, 11,
        // -6, -15 and -22. Each box spans y -14..0 from its pivot, so its Z tilt swings it about
        // its base. The tilts are 0.2618, 0.1745, -0.2182, 0.0873 and -0.1309 rad, which are 15°,
        // 10°, -12.5°, 5° and -7.5°.
        partdefinition9.addOrReplaceChild("cube_r13",
                CubeListBuilder.create().texOffs(84, 297).addBox(-1.0F, -14.0F, -1.0F, 2.0F, 14.0F, 2.0F, nd),
                PartPose.offsetAndRotation(3.0F, -3.0F, -69.0F, 0.0F, 0.0F, 0.2618F));

        partdefinition9.addOrReplaceChild("cube_r14",
                CubeListBuilder.create().texOffs(84, 297).addBox(-1.0F, -14.0F, -1.0F, 2.0F, 14.0F, 2.0F, nd),
                PartPose.offsetAndRotation(11.0F, -3.0F, -69.0F, 0.0F, 0.0F, 0.1745F));

        partdefinition9.addOrReplaceChild("cube_r15",
                CubeListBuilder.create().texOffs(84, 297).addBox(-1.0F, -14.0F, -1.0F, 2.0F, 14.0F, 2.0F, nd),
                PartPose.offsetAndRotation(-6.0F, -3.0F, -69.0F, 0.0F, 0.0F, -0.2182F));

        partdefinition9.addOrReplaceChild("cube_r16",
                CubeListBuilder.create().texOffs(84, 297).addBox(-1.0F, -14.0F, -1.0F, 2.0F, 14.0F, 2.0F, nd),
                PartPose.offsetAndRotation(-15.0F, -3.0F, -69.0F, 0.0F, 0.0F, 0.0873F));

        partdefinition9.addOrReplaceChild("cube_r17",
                CubeListBuilder.create().texOffs(84, 297).addBox(-1.0F, -14.0F, -1.0F, 2.0F, 14.0F, 2.0F, nd),
                PartPose.offsetAndRotation(-22.0F, -3.0F, -69.0F, 0.0F, 0.0F, -0.1309F));

        // 推进器 (空节点)
        partdefinition.addOrReplaceChild("推进器",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // 叶片
        PartDefinition partdefinition10 = partdefinition.addOrReplaceChild("叶片",
                CubeListBuilder.create().texOffs(138, 366).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 18.0F, nd),
                PartPose.offset(-5.0F, -14.0F, 54.0F));

        // 叶片_r1, _r2, _r3
        partdefinition10.addOrReplaceChild("叶片_r1",
                CubeListBuilder.create().texOffs(164, 191).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 50.0F, nd),
                PartPose.offsetAndRotation(-2.0F, -1.0F, 16.0F, 0.0F, -1.5708F, 1.309F));

        // All three 3×3×50 boxes under 叶片 share the same -1.5708 rad Y turn and differ only in Z
        // roll: 1.309, -0.7854 and 0.2618 rad, which are 75°, -45° and 15°.
        partdefinition10.addOrReplaceChild("叶片_r2",
                CubeListBuilder.create().texOffs(164, 191).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 50.0F, nd),
                PartPose.offsetAndRotation(1.0F, -2.0F, 16.0F, 0.0F, -1.5708F, -0.7854F));

        // The 尾部封板 defined next is a child of 叶片, so its offset (28, 38, -6) adds to the blades'
        // (-5, -14, 54). That puts its pivot at (23, 24, 48) in root space, and it is drawn only
        // through blades.render.
        partdefinition10.addOrReplaceChild("叶片_r3",
                CubeListBuilder.create().texOffs(164, 191).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 50.0F, nd),
                PartPose.offsetAndRotation(43.0F, 12.0F, 16.0F, 0.0F, -1.5708F, 0.2618F));

        // 尾部封板
        partdefinition10.addOrReplaceChild("尾部封板",
                CubeListBuilder.create().texOffs(320, 148).addBox(-49.0F, -10.0F, -3.0F, 23.0F, 6.0F, 5.0F, nd)
                              .texOffs(320, 148).addBox(-33.0F, -8.0F, -3.0F, 23.0F, 6.0F, 5.0F, nd)
                              .texOffs(320, 148).addBox(-49.0F, -8.0F, -3.0F, 23.0F, 6.0F, 5.0F, nd)
                              .texOffs(320, 148).addBox(-32.0F, -10.0F, -3.0F, 23.0F, 6.0F, 5.0F, nd)
                              .texOffs(320, 148).addBox(-31.0F, -67.0F, -3.0F, 23.0F, 6.0F, 5.0F, nd)
                              .texOffs(320, 148).addBox(-31.0F, -72.0F, -3.0F, 23.0F, 6.0F, 5.0F, nd)
                              .texOffs(320, 148).addBox(-50.0F, -67.0F, -3.0F, 23.0F, 6.0F, 5.0F, nd)
                              .texOffs(320, 148).addBox(-50.0F, -72.0F, -3.0F, 23.0F, 6.0F, 5.0F, nd)
                              .texOffs(318, 353).addBox(-53.0F, -65.0F, -4.0F, 6.0F, 55.0F, 5.0F, nd)
                              .texOffs(318, 353).addBox(-11.0F, -65.0F, -4.0F, 6.0F, 55.0F, 5.0F, nd)
                              .texOffs(0, 339).addBox(-13.0F, -65.0F, -4.0F, 6.0F, 59.0F, 5.0F, nd)
                              .texOffs(22, 339).addBox(-12.0F, -67.0F, -4.0F, 6.0F, 57.0F, 5.0F, nd)
                              .texOffs(266, 364).addBox(-7.0F, -56.0F, -4.0F, 6.0F, 37.0F, 5.0F, nd)
                              .texOffs(374, 0).addBox(-6.0F, -52.0F, -4.0F, 6.0F, 33.0F, 5.0F, nd)
                              .texOffs(244, 364).addBox(-9.0F, -61.0F, -4.0F, 6.0F, 47.0F, 5.0F, nd)
                              .texOffs(374, 38).addBox(-4.0F, -49.0F, -4.0F, 6.0F, 25.0F, 5.0F, nd)
                              .texOffs(374, 38).addBox(-59.0F, -49.0F, -4.0F, 6.0F, 25.0F, 5.0F, nd)
                              .texOffs(116, 369).addBox(-57.0F, -54.0F, -4.0F, 6.0F, 35.0F, 5.0F, nd)
                              .texOffs(266, 364).addBox(-56.0F, -56.0F, -4.0F, 6.0F, 37.0F, 5.0F, nd)
                              .texOffs(222, 363).addBox(-55.0F, -60.0F, -4.0F, 6.0F, 48.0F, 5.0F, nd),
                PartPose.offset(28.0F, 38.0F, -6.0F));

        // 顶部鳞
        partdefinition.addOrReplaceChild("顶部鳞",
                CubeListBuilder.create().texOffs(288, 364).addBox(-5.0F, -101.0F, 39.0F, 2.0F, 29.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-5.0F, -98.0F, 36.0F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-4.0F, -93.0F, 36.0F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-6.0F, -93.0F, 36.0F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-4.0F, -83.0F, 20.0F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-6.0F, -83.0F, 20.0F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-5.0F, -90.0F, 28.0F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-5.0F, -84.0F, 20.0F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-5.0F, -82.0F, 13.0F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-5.0F, -77.0F, 9.0F, 2.0F, 28.0F, 10.0F, nd),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // 刺猫点炸发射器1
        PartDefinition partdefinition11 = partdefinition.addOrReplaceChild("刺猫点炸发射器1",
                CubeListBuilder.create().texOffs(300, 160).addBox(-4.0F, 1.0F, -26.0F, 19.0F, 2.0F, 27.0F, nd),
                PartPose.offset(-21.0F, -50.0F, 0.0F));

        // Each support plate is 2 units thick in y. The -1.5708 rad X turn stands it upright.
        // 支架_r1 and 支架_r2 add a 90° Y turn, which sets them crosswise to 支架_r3 and 支架_r4.
        partdefinition11.addOrReplaceChild("支架_r1",
                CubeListBuilder.create().texOffs(362, 189).addBox(-4.0F, -2.0F, -12.0F, 19.0F, 2.0F, 13.0F, nd),
                PartPose.offsetAndRotation(13.0F, 1.0F, -4.0F, -1.5708F, 1.5708F, 0.0F));

        partdefinition11.addOrReplaceChild("支架_r2",
                CubeListBuilder.create().texOffs(362, 189).addBox(-4.0F, -2.0F, -12.0F, 19.0F, 2.0F, 13.0F, nd),
                PartPose.offsetAndRotation(-4.0F, 1.0F, -4.0F, -1.5708F, 1.5708F, 0.0F));

        partdefinition11.addOrReplaceChild("支架_r3",
                CubeListBuilder.create().texOffs(320, 131).addBox(-4.0F, -2.0F, -12.0F, 19.0F, 2.0F, 15.0F, nd),
                PartPose.offsetAndRotation(0.0F, -2.0F, 1.0F, -1.5708F, 0.0F, 0.0F));

        partdefinition11.addOrReplaceChild("支架_r4",
                CubeListBuilder.create().texOffs(362, 189).addBox(-4.0F, -2.0F, -12.0F, 19.0F, 2.0F, 13.0F, nd),
                PartPose.offsetAndRotation(0.0F, 1.0F, 0.0F, -1.5708F, 0.0F, 0.0F));

        // 刺猫点炸发射器2
        PartDefinition partdefinition12 = partdefinition.addOrReplaceChild("刺猫点炸发射器2",
                CubeListBuilder.create().texOffs(300, 160).addBox(-4.0F, 1.0F, -26.0F, 19.0F, 2.0F, 27.0F, nd),
                PartPose.offset(-21.0F, -50.0F, 42.0F));

        // The second launcher repeats the first launcher's base box and four supports exactly.
        // Only its parent offset differs, at z 42 instead of 0.
        partdefinition12.addOrReplaceChild("支架_r5",
                CubeListBuilder.create().texOffs(362, 189).addBox(-4.0F, -2.0F, -12.0F, 19.0F, 2.0F, 13.0F, nd),
                PartPose.offsetAndRotation(13.0F, 1.0F, -4.0F, -1.5708F, 1.5708F, 0.0F));

        partdefinition12.addOrReplaceChild("支架_r6",
                CubeListBuilder.create().texOffs(362, 189).addBox(-4.0F, -2.0F, -12.0F, 19.0F, 2.0F, 13.0F, nd),
                PartPose.offsetAndRotation(-4.0F, 1.0F, -4.0F, -1.5708F, 1.5708F, 0.0F));

        partdefinition12.addOrReplaceChild("支架_r7",
                CubeListBuilder.create().texOffs(320, 131).addBox(-4.0F, -2.0F, -12.0F, 19.0F, 2.0F, 15.0F, nd),
                PartPose.offsetAndRotation(0.0F, -2.0F, 1.0F, -1.5708F, 0.0F, 0.0F));

        partdefinition12.addOrReplaceChild("支架_r8",
                CubeListBuilder.create().texOffs(362, 189).addBox(-4.0F, -2.0F, -12.0F, 19.0F, 2.0F, 13.0F, nd),
                PartPose.offsetAndRotation(0.0F, 1.0F, 0.0F, -1.5708F, 0.0F, 0.0F));

        // 炸弹 1-8
        addBombNode(partdefinition, "炸弹1", -20.0F, -60.0F, -17.0F);
        // addOrReplaceChild replaces an existing child with the same name. Each bomb therefore
        // needs its own name; a repeated name would overwrite an earlier bomb instead of adding
        // another.
        addBombNode(partdefinition, "炸弹2", -10.0F, -60.0F, -17.0F);
        addBombNode(partdefinition, "炸弹3", -10.0F, -58.0F, -28.0F);
        addBombNode(partdefinition, "炸弹4", -20.0F, -59.0F, -29.0F);
        // Bombs 5–8 are bombs 1–4 shifted by +42 in z, the same gap as between the two launchers:
        // -17 becomes 25, -28 becomes 14 and -29 becomes 13. Their x and y values are unchanged.
        addBombNode(partdefinition, "炸弹5", -20.0F, -60.0F, 25.0F);
        addBombNode(partdefinition, "炸弹6", -10.0F, -60.0F, 25.0F);
        addBombNode(partdefinition, "炸弹7", -10.0F, -58.0F, 14.0F);
        addBombNode(partdefinition, "炸弹8", -20.0F, -59.0F, 13.0F);

        // 鱼雷
        PartDefinition partdefinition13 = partdefinition.addOrReplaceChild("鱼雷",
                CubeListBuilder.create().texOffs(0, 0).addBox(-57.0F, -13.0F, -83.0F, 13.0F, 13.0F, 147.0F, nd)
                              .texOffs(258, 244).addBox(-62.0F, -17.0F, -69.0F, 25.0F, 25.0F, 21.0F, nd)
                              .texOffs(258, 244).addBox(-62.0F, -17.0F, -38.0F, 25.0F, 25.0F, 21.0F, nd)
                              .texOffs(258, 244).addBox(-62.0F, -17.0F, -8.0F, 25.0F, 25.0F, 21.0F, nd)
                              .texOffs(258, 244).addBox(-62.0F, -17.0F, 23.0F, 25.0F, 25.0F, 21.0F, nd)
                              .texOffs(0, 297).addBox(-60.0F, -15.0F, 46.0F, 23.0F, 23.0F, 19.0F, nd)
                              .texOffs(318, 317).addBox(-57.0F, -13.0F, 58.0F, 17.0F, 17.0F, 19.0F, nd)
                              .texOffs(270, 191).addBox(-60.0F, -15.0F, -102.0F, 21.0F, 21.0F, 25.0F, nd)
                              .texOffs(0, 249).addBox(-58.0F, -12.0F, -113.0F, 17.0F, 17.0F, 31.0F, nd),
                PartPose.offset(7.0F, 23.0F, 0.0F));

        // The torpedo's long 13×13×147 box spans z -83..64. Its front boxes extend to -113 and its
        // rear box to 77. The propeller part's offset of -112 brings its box, at z 188..206, to
        // 76..94 in the torpedo's frame. It therefore starts where the rear box ends.
        PartDefinition partdefinition14 = partdefinition13.addOrReplaceChild("推机器",
                CubeListBuilder.create().texOffs(138, 366).addBox(-8.0F, -11.0F, 188.0F, 3.0F, 3.0F, 18.0F, nd),
                PartPose.offset(-42.0F, 5.0F, -112.0F));

        // Blades are added with z 204 in the propeller part's frame, which is 204 - 112 = 92 in
        // the torpedo's frame, at the far end of the propeller box.
        addPropellerBlades(partdefinition14);

        // The second torpedo uses the same cube list as the first. It is offset to x 78 instead of
        // 7, which puts it 71 units away, and to y 24 instead of 23.
        PartDefinition partdefinition15 = partdefinition.addOrReplaceChild("鱼雷2",
                CubeListBuilder.create().texOffs(0, 0).addBox(-57.0F, -13.0F, -83.0F, 13.0F, 13.0F, 147.0F, nd)
                              .texOffs(258, 244).addBox(-62.0F, -17.0F, -69.0F, 25.0F, 25.0F, 21.0F, nd)
                              .texOffs(258, 244).addBox(-62.0F, -17.0F, -38.0F, 25.0F, 25.0F, 21.0F, nd)
                              .texOffs(258, 244).addBox(-62.0F, -17.0F, -8.0F, 25.0F, 25.0F, 21.0F, nd)
                              .texOffs(258, 244).addBox(-62.0F, -17.0F, 23.0F, 25.0F, 25.0F, 21.0F, nd)
                              .texOffs(0, 297).addBox(-60.0F, -15.0F, 46.0F, 23.0F, 23.0F, 19.0F, nd)
                              .texOffs(318, 317).addBox(-57.0F, -13.0F, 58.0F, 17.0F, 17.0F, 19.0F, nd)
                              .texOffs(270, 191).addBox(-60.0F, -15.0F, -102.0F, 21.0F, 21.0F, 25.0F, nd)
                              .texOffs(0, 249).addBox(-58.0F, -12.0F, -113.0F, 17.0F, 17.0F, 31.0F, nd),
                PartPose.offset(78.0F, 24.0F, 0.0F));

        PartDefinition partdefinition16 = partdefinition15.addOrReplaceChild("推机器2",
                CubeListBuilder.create().texOffs(138, 366).addBox(-8.0F, -11.0F, 188.0F, 3.0F, 3.0F, 18.0F, nd),
                PartPose.offset(-42.0F, 5.0F, -112.0F));

        // Blade names repeat between the two torpedoes without conflict, because each set is added
        // under a different parent.
        addPropellerBlades(partdefinition16);

        // 侧部鳞
        addSideFin(partdefinition, "侧部鳞1", 21.0F, -10.35F, -31.3F, 1.309F);
        // The two side fins share geometry, y and z. They differ in x (21 against -31) and in the
        // sign of the 1.309 rad (75°) Z roll, which makes them mirror images.
        addSideFin(partdefinition, "侧部鳞2", -31.0F, -10.35F, -31.3F, -1.309F);

        // bb_main
        partdefinition.addOrReplaceChild("bb_main",
                CubeListBuilder.create().texOffs(320, 0).addBox(24.0F, -49.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(320, 0).addBox(-38.0F, -49.0F, -1.0F, 2.0F, 25.0F, 25.0F, nd)
                              .texOffs(320, 100).addBox(-18.0F, -52.0F, 47.0F, 25.0F, 25.0F, 6.0F, nd)
                              .texOffs(362, 204).addBox(-15.0F, -48.0F, 49.0F, 19.0F, 19.0F, 6.0F, nd),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // The texture is declared 512×512, and every texOffs net must fit inside it. The largest
        // box, the torpedo's 13×13×147 at (0, 0), needs 2(13+147) = 320 by 13+147 = 160. This is
        // why the boxes just below it start at v 160.
        return LayerDefinition.create(meshdefinition, 512, 512);
    }

    /**
     * Builds one bomb under parent with its pivot at (x, y, z). All boxes are placed relative to
     * that pivot, so every bomb has the same shape wherever it is put. The whole bomb is pitched
     * -0.7418 rad (about -42.5°) about X, and its two fin children inherit that pitch.
     */
    private static void addBombNode(PartDefinition parent, String name, float x, float y, float z) {
        CubeDeformation nd = new CubeDeformation(0.0F);
        PartDefinition bomb = parent.addOrReplaceChild(name,
                CubeListBuilder.create().texOffs(74, 369).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 18.0F, nd)
                              .texOffs(380, 229).addBox(-3.0F, -4.0F, 8.0F, 5.0F, 5.0F, 5.0F, nd)
                              .texOffs(380, 229).addBox(-3.0F, -3.0F, 6.0F, 5.0F, 5.0F, 5.0F, nd)
                              .texOffs(380, 229).addBox(-3.0F, -5.0F, 6.0F, 5.0F, 5.0F, 5.0F, nd)
                              .texOffs(138, 319).addBox(-1.0F, -5.0F, 13.0F, 1.0F, 3.0F, 5.0F, nd)
                              .texOffs(138, 319).addBox(-1.0F, -5.0F, 13.0F, 1.0F, 3.0F, 5.0F, nd)
                              .texOffs(138, 319).addBox(-1.0F, -1.0F, 13.0F, 1.0F, 3.0F, 5.0F, nd)
                              .texOffs(302, 237).addBox(-1.0F, -3.0F, -3.0F, 2.0F, 2.0F, 2.0F, nd)
                              .texOffs(302, 237).addBox(-2.0F, -2.0F, -3.0F, 2.0F, 2.0F, 2.0F, nd)
                              .texOffs(292, 237).addBox(-2.0F, -3.0F, -2.0F, 3.0F, 3.0F, 2.0F, nd),
                PartPose.offsetAndRotation(x, y, z, -0.7418F, 0.0F, 0.0F));

        // Both fin children reuse the 1×3×5 fin box at texOffs (138, 319) and roll it 1.5708 rad
        // (90°) about Z. This lays them crosswise to the unrotated fins in the bomb's own cube
        // list.
        bomb.addOrReplaceChild("尾翼_r1",
                CubeListBuilder.create().texOffs(138, 319).addBox(0.0F, -3.0F, -1.0F, 1.0F, 3.0F, 5.0F, nd),
                PartPose.offsetAndRotation(-4.0F, -2.0F, 14.0F, 0.0F, 0.0F, 1.5708F));

        bomb.addOrReplaceChild("尾翼_r2",
                CubeListBuilder.create().texOffs(138, 319).addBox(0.0F, -3.0F, -1.0F, 1.0F, 3.0F, 5.0F, nd),
                PartPose.offsetAndRotation(0.0F, -2.0F, 14.0F, 0.0F, 0.0F, 1.5708F));
    }

    /**
     * Adds eight identical 3×3×18 blades at z 204 in parent's frame. Each blade shares a -1.5708
     * rad Y turn and has either no extra turn, a ±45° X turn or a 90° Z roll. Every call creates a
     * full set under the given parent.
     */
    private static void addPropellerBlades(PartDefinition parent) {
        CubeDeformation nd = new CubeDeformation(0.0F);
        parent.addOrReplaceChild("推进器叶片_r1",
                CubeListBuilder.create().texOffs(138, 366).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 18.0F, nd),
                PartPose.offsetAndRotation(6.0F, -20.0F, 204.0F, -0.7854F, -1.5708F, 0.0F));

        parent.addOrReplaceChild("推进器叶片_r2",
                CubeListBuilder.create().texOffs(138, 366).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 18.0F, nd),
                PartPose.offsetAndRotation(-6.0F, -8.0F, 204.0F, -0.7854F, -1.5708F, 0.0F));

        parent.addOrReplaceChild("推进器叶片_r3",
                CubeListBuilder.create().texOffs(138, 366).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 18.0F, nd),
                PartPose.offsetAndRotation(9.0F, -8.0F, 204.0F, 0.0F, -1.5708F, 0.0F));

        parent.addOrReplaceChild("推进器叶片_r4",
                CubeListBuilder.create().texOffs(138, 366).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 18.0F, nd),
                PartPose.offsetAndRotation(-8.0F, 6.0F, 204.0F, 0.0F, -1.5708F, 1.5708F));

        parent.addOrReplaceChild("推进器叶片_r5",
                CubeListBuilder.create().texOffs(138, 366).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 18.0F, nd),
                PartPose.offsetAndRotation(-8.0F, -9.0F, 204.0F, 0.0F, -1.5708F, 1.5708F));

        parent.addOrReplaceChild("推进器叶片_r6",
                CubeListBuilder.create().texOffs(138, 366).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 18.0F, nd),
                PartPose.offsetAndRotation(4.0F, 3.0F, 204.0F, 0.7854F, -1.5708F, 0.0F));

        parent.addOrReplaceChild("推进器叶片_r7",
                CubeListBuilder.create().texOffs(138, 366).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 18.0F, nd),
                PartPose.offsetAndRotation(-8.0F, -9.0F, 204.0F, 0.7854F, -1.5708F, 0.0F));

        parent.addOrReplaceChild("推进器叶片_r8",
                CubeListBuilder.create().texOffs(138, 366).addBox(-2.0F, -3.0F, -1.0F, 3.0F, 3.0F, 18.0F, nd),
                PartPose.offsetAndRotation(-6.0F, -8.0F, 204.0F, 0.0F, -1.5708F, 0.0F));
    }

    /**
     * Adds one fin of ten 2-wide boxes at pivot (x, y, z), rolled rotZ about Z. The fractional
     * pivot and box values cancel in the sum. For example, the first box's corner lands at y
     * -10.35 + -26.65 = -37 and z -31.3 + 8.3 = -23 before the roll.
     */
    private static void addSideFin(PartDefinition parent, String name, float x, float y, float z, float rotZ) {
        CubeDeformation nd = new CubeDeformation(0.0F);
        parent.addOrReplaceChild(name,
                CubeListBuilder.create().texOffs(288, 364).addBox(-1.0F, -26.65F, 8.3F, 2.0F, 29.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-1.0F, -23.65F, 5.3F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(0.0F, -18.65F, 5.3F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-2.0F, -18.65F, 5.3F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(0.0F, -8.65F, -10.7F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-2.0F, -8.65F, -10.7F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-1.0F, -15.65F, -2.7F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-1.0F, -9.65F, -10.7F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-1.0F, -7.65F, -17.7F, 2.0F, 28.0F, 10.0F, nd)
                              .texOffs(370, 353).addBox(-1.0F, -2.65F, -21.7F, 2.0F, 28.0F, 10.0F, nd),
                PartPose.offsetAndRotation(x, y, z, 0.0F, 0.0F, rotZ));
    }

    /**
     * No part's offset or rotation is changed here, so each render uses the poses from
     * createBodyLayer. Rendering reads each part's current pose fields, so any value assigned to a
     * stored part here would appear at the next renderToBuffer call. None of the parameters are
     * read.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // 不使用动画，保持静态模型
    }

    /**
     * Each top-level part pushes the pose stack, applies its own offset and rotation, draws its
     * cubes and children, then pops. This returns poseStack to the same state between calls. All
     * parts receive the same light, overlay and packed colour tint, unchanged.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int colorTint) {
        // Also draws leftShell and both slab children through the parent's recursion.
        this.leftShell2.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.rightShell.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.bottomShell.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.topShell.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        // Draws bodyMain, the two side plates, the sealed plate and the top cap, each with its
        // tilted children.
        this.frontShell.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.propeller.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        // Draws the three blade boxes and, through them, the tail plate children of 叶片.
        this.blades.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.topFin.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.mortar1.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.bomb1.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.bomb2.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.bomb3.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.bomb4.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.mortar2.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.bomb5.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.bomb6.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.bomb7.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.bomb8.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        // Each torpedo call also draws its propeller part and that part's eight blades.
        this.torpedo1.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.torpedo2.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.sideFin1.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.sideFin2.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
        this.bbMain.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
    }
}
