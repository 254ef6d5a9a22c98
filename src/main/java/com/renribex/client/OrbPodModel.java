/*
 * Builds the client model of the orb pod and poses it each frame. createBodyLayer describes a tree
 * of flat boxes under one "root" part, with 门1, 火箭助推器 and 门2 as child groups, and the constructor
 * fetches those parts back out of the baked tree and maps them by name. On each frame setupAnim
 * puts every part back to its baked pose, then, once the entity reports a positive landed-tick
 * count, passes the bone map, ANIM_OPEN and that count to OrcAnimationPlayer, and renderToBuffer
 * draws the whole tree from root.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.client.animation.OrcAnimationLoader;
import com.renribex.client.animation.OrcAnimationPlayer;
import com.renribex.entity.OrbPodEntity;

import java.util.HashMap;
import java.util.Map;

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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class OrbPodModel extends EntityModel<OrbPodEntity> {

  /**
   * OrbPodRenderer passes this to bakeLayer, so it names the layer whose tree must contain the
   * parts the constructor fetches.
   */
  public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
      ResourceLocation.fromNamespaceAndPath("renribex", "orb_pod"), "main");

  /**
   * This is the "root" child of the baked tree, not the baked top-level part, and every other part
   * hangs beneath it, so resetting or rendering it covers the whole pod.
   */
  private final ModelPart root;
  private final ModelPart 门1;
  private final ModelPart 火箭助推器;
  private final ModelPart 门2;

  // Legacy .anim.json opening animation, driven by the entity's landed-ticks.
  private final Map<String, ModelPart> animBones;
  private static final ResourceLocation ANIM_FILE = ResourceLocation
      .fromNamespaceAndPath("renribex", "animations_legacy/orb_pod.anim.json");
  private static final String ANIM_OPEN = "animation.orb_pod.open";
  /**
   * Because this is static, the file is loaded once for all pod models, not once per instance. It
   * is set only after loadFile returns, so a load that throws is tried again on the next frame.
   */
  private static boolean animFileLoaded = false;

  /**
   * Parts are fetched by the exact names used in createBodyLayer, so a part renamed in one place
   * and not the other breaks construction. The same four parts go into animBones under those
   * names, and these are the keys handed to OrcAnimationPlayer.
   */
  public OrbPodModel(ModelPart root) {
    this.root = root.getChild("root");
    this.门1 = this.root.getChild("门1");
    this.火箭助推器 = this.root.getChild("火箭助推器");
    this.门2 = this.root.getChild("门2");

    this.animBones = new HashMap<>();
    this.animBones.put("root", this.root);
    this.animBones.put("门1", this.门1);
    this.animBones.put("火箭助推器", this.火箭助推器);
    this.animBones.put("门2", this.门2);
  }

  /**
   * Coordinates are in model pixels with Y pointing down, so boxes with negative Y rise above
   * root's 24-pixel offset. PartPose angles are radians: 1.5708 is 90°, 0.3491 is 20°, 1.2217 is
   * 70° and 1.9199 is 110°. Sibling names must stay distinct, because addOrReplaceChild replaces a
   * child of the same name. The final 512 by 512 size is the texture size that texOffs coordinates
   * refer to.
   */
  public static LayerDefinition createBodyLayer() {
    MeshDefinition meshdefinition = new MeshDefinition();
    PartDefinition partdefinition = meshdefinition.getRoot();

    PartDefinition root = partdefinition.addOrReplaceChild("root", CubeListBuilder.create()
        .texOffs(0, 135).addBox(-14.0F, -5.0F, -16.0F, 24.0F, 2.0F, 24.0F, new CubeDeformation(0.0F))
        .texOffs(130, 92).addBox(-18.0F, -62.0F, -21.0F, 33.0F, 2.0F, 33.0F, new CubeDeformation(0.0F))
        .texOffs(0, 0).addBox(-27.0F, -2.0F, -26.0F, 47.0F, 2.0F, 47.0F, new CubeDeformation(0.0F)),
        PartPose.offset(0.0F, 24.0F, 0.0F));

    // The three pieces at y -50 share one box and one texture region and differ only in pivot and
    // rotation. For example, 1.9199 here against 1.2217 two parts below tilts them 110° and 70°
    // about Z.
    root.addOrReplaceChild("登陆仓顶部边3_r1",
        CubeListBuilder.create().texOffs(130, 127).addBox(-11.0F, -2.0F, -1.0F, 12.0F, 2.0F, 41.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(17.0F, -50.0F, 15.0F, -1.5708F, -0.3491F, 1.5708F));

    root.addOrReplaceChild("登陆仓顶部边2_r1",
        CubeListBuilder.create().texOffs(130, 127).addBox(-11.0F, -2.0F, -1.0F, 12.0F, 2.0F, 41.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(-23.0F, -50.0F, -24.0F, 0.0F, 0.0F, 1.9199F));

    root.addOrReplaceChild("登陆仓顶部边1_r1",
        CubeListBuilder.create().texOffs(130, 127).addBox(-11.0F, -2.0F, -1.0F, 12.0F, 2.0F, 41.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(18.0F, -50.0F, -24.0F, 0.0F, 0.0F, 1.2217F));

    root.addOrReplaceChild("登陆仓上部边3_r1",
        CubeListBuilder.create().texOffs(130, 49).addBox(-23.0F, -2.0F, -1.0F, 24.0F, 2.0F, 41.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(17.0F, -27.0F, 15.0F, -1.5708F, 0.0F, 1.5708F));

    root.addOrReplaceChild("登陆仓上部边2_r1",
        CubeListBuilder.create().texOffs(130, 49).addBox(-23.0F, -2.0F, -1.0F, 24.0F, 2.0F, 41.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(-24.0F, -26.0F, -24.0F, 0.0F, 0.0F, 1.5708F));

    root.addOrReplaceChild("登陆仓上部边1_r1",
        CubeListBuilder.create().texOffs(130, 49).addBox(-23.0F, -2.0F, -1.0F, 24.0F, 2.0F, 41.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(18.0F, -26.0F, -24.0F, 0.0F, 0.0F, 1.5708F));

    root.addOrReplaceChild("登陆仓底部边4_r1",
        CubeListBuilder.create().texOffs(130, 49).addBox(-23.0F, -2.0F, -1.0F, 24.0F, 2.0F, 41.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(17.0F, -5.0F, 7.0F, -1.5708F, 0.3491F, 1.5708F));

    root.addOrReplaceChild("登陆仓底部边2_r1",
        CubeListBuilder.create().texOffs(0, 92).addBox(-23.0F, 1.0F, -1.0F, 24.0F, 2.0F, 41.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(-13.0F, -4.0F, -24.0F, 0.0F, 0.0F, 1.2217F));

    root.addOrReplaceChild("登陆仓底部边1_r1",
        CubeListBuilder.create().texOffs(0, 49).addBox(-23.0F, -2.0F, -1.0F, 24.0F, 2.0F, 41.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(10.0F, -4.0F, -24.0F, 0.0F, 0.0F, 1.9199F));

    // 门1 has no boxes of its own and is an empty pivot at (17, -51, -26). Its one child sits at
    // its origin, so any pose the animation gives 门1 moves and turns that child about this point.
    PartDefinition 门1 = root.addOrReplaceChild("门1", CubeListBuilder.create(),
        PartPose.offset(17.0F, -51.0F, -26.0F));

    门1.addOrReplaceChild("登陆仓顶部边4_r1",
        CubeListBuilder.create().texOffs(130, 127).addBox(-11.0F, -2.0F, -1.0F, 12.0F, 2.0F, 41.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -1.5708F, 0.3491F, 1.5708F));

    // With a zero offset its boxes use root's coordinates directly, yet they still form one group
    // that can be posed as a unit.
    PartDefinition 火箭助推器 = root.addOrReplaceChild("火箭助推器", CubeListBuilder.create().texOffs(0, 161)
        .addBox(-11.0F, -70.0F, -14.0F, 17.0F, 8.0F, 17.0F, new CubeDeformation(0.0F))
        .texOffs(68, 161).addBox(-12.0F, -65.0F, -15.0F, 19.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(68, 161).addBox(-12.0F, -65.0F, 2.0F, 19.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(68, 161).addBox(-12.0F, -72.0F, -14.0F, 19.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(68, 161).addBox(-12.0F, -74.0F, -14.0F, 19.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(68, 161).addBox(-12.0F, -72.0F, 1.0F, 19.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(68, 161).addBox(-12.0F, -74.0F, 1.0F, 19.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
        PartPose.offset(0.0F, 0.0F, 0.0F));

    火箭助推器.addOrReplaceChild("火箭助推器顶部支架_r1",
        CubeListBuilder.create().texOffs(68, 161).addBox(-18.0F, -2.0F, -1.0F, 19.0F, 2.0F, 2.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(-11.0F, -70.0F, 3.0F, 0.0F, -1.5708F, 0.0F));

    火箭助推器.addOrReplaceChild("火箭助推器顶部支架_r2",
        CubeListBuilder.create().texOffs(68, 161).addBox(-18.0F, -2.0F, -1.0F, 19.0F, 2.0F, 2.0F,
            new CubeDeformation(0.0F)).texOffs(68, 161).addBox(-18.0F, 5.0F, -1.0F, 19.0F, 2.0F, 2.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(6.0F, -70.0F, 3.0F, 0.0F, -1.5708F, 0.0F));

    火箭助推器.addOrReplaceChild("火箭助推器顶部支架_r3",
        CubeListBuilder.create().texOffs(68, 161).addBox(-18.0F, -2.0F, -1.0F, 19.0F, 2.0F, 2.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(5.0F, -71.0F, 3.0F, 0.0F, -1.5708F, 0.0F));

    火箭助推器.addOrReplaceChild("火箭助推器顶部支架_r4",
        CubeListBuilder.create().texOffs(68, 161).addBox(-18.0F, -2.0F, -1.0F, 19.0F, 2.0F, 2.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(-9.0F, -71.0F, 3.0F, 0.0F, -1.5708F, 0.0F));

    火箭助推器.addOrReplaceChild("火箭助推器底座支架_r1",
        CubeListBuilder.create().texOffs(68, 161).addBox(-18.0F, -2.0F, -1.0F, 19.0F, 2.0F, 2.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(-12.0F, -63.0F, 3.0F, 0.0F, -1.5708F, 0.0F));

    // Like 门1, this is an empty pivot. Its children's offsets are relative to it, so y -14 and y
    // -37 place them at -4 and -27 in root space.
    PartDefinition 门2 = root.addOrReplaceChild("门2", CubeListBuilder.create(),
        PartPose.offset(17.0F, 10.0F, -26.0F));

    门2.addOrReplaceChild("登陆仓底部边3_r1",
        CubeListBuilder.create().texOffs(130, 49).addBox(-23.0F, -2.0F, -1.0F, 24.0F, 2.0F, 41.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(0.0F, -14.0F, 8.0F, -1.5708F, -0.3491F, 1.5708F));

    门2.addOrReplaceChild("登陆仓上部边4_r1",
        CubeListBuilder.create().texOffs(130, 49).addBox(-23.0F, -2.0F, -1.0F, 24.0F, 2.0F, 41.0F,
            new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(0.0F, -37.0F, 0.0F, -1.5708F, 0.0F, 1.5708F));
    return LayerDefinition.create(meshdefinition, 512, 512);
  }

  /**
   * The renderer shares one model instance among every pod it draws, so the reset also keeps one
   * pod's pose from leaking into the next.
   */
  @Override
  public void setupAnim(OrbPodEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
      float netHeadYaw, float headPitch) {
    // Load the animation file once, then play the opening animation keyed by
    // the entity's landed-ticks once it has landed.
    if (!animFileLoaded) {
      OrcAnimationLoader.loadFile(ANIM_FILE);
      animFileLoaded = true;
    }
    // Zero or less means the pod has not landed yet. The parts are reset to their baked pose first,
    // so an unlanded pod shows no animation.
    this.root.getAllParts().forEach(ModelPart::resetPose);
    // The count comes from the entity's client-side state and is a whole tick number, so the
    // opening pose advances in steps of one tick.
    int landed = entity.getLandedTicksClient();
    if (landed > 0) {
      OrcAnimationPlayer.apply(animBones, ANIM_OPEN, landed);
    }
  }

  /**
   * Only root is drawn, since it carries every part, using the light, overlay and colour tint
   * passed in by the renderer.
   */
  @Override
  public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
      int colorTint) {
    this.root.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
  }
}
