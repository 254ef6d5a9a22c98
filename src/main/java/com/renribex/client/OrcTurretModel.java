/*
 * Builds and poses the gun model for OrcTurretEntity on the client. createBodyLayer defines one
 * root part, 顶部机枪, made of many boxes plus rotated child parts on a 128 by 128 texture sheet, and
 * the constructor keeps a handle to that part from the baked root. Before each draw, setupAnim
 * copies the entity's turret pitch into the part's X rotation. Because every child hangs under
 * 顶部机枪, the whole gun tilts together when renderToBuffer draws it.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.entity.OrcTurretEntity;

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

// ====== Orc Turret Model ======
// Structure: 顶部机枪 (top machine gun); the turret pitch drives its XRot
@OnlyIn(Dist.CLIENT)
public class OrcTurretModel extends EntityModel<OrcTurretEntity> {
    /**
     * OrcTurretRenderer bakes its model from this location, so the definition from createBodyLayer
     * has to be registered under the same key.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("renribex", "orc_turret"), "main");

    /**
     * The only part kept; it is both the pitch pivot and the root of everything drawn.
     */
    private final ModelPart 顶部机枪;

    /**
     * The child name here is a plain string literal, and it has to equal the name passed to
     * addOrReplaceChild in createBodyLayer, or getChild fails.
     */
    public OrcTurretModel(ModelPart root) {
        this.顶部机枪 = root.getChild("顶部机枪");
    }

    /**
     * The root pose has zero offset, so its pivot sits at the model origin and the pitch set in
     * setupAnim rotates the gun about that point; coordinates are in sixteenths of a block, so the
     * 47-unit side rails run about 2.9 blocks along Z.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // 顶部机枪 (top machine gun)
        PartDefinition 顶部机枪 = partdefinition.addOrReplaceChild("顶部机枪", CubeListBuilder.create()
                .texOffs(22, 61).addBox(0.0577F, -3.9039F, -6.7692F, 2.0F, 20.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(0, 0).addBox(-4.9423F, 2.0961F, -27.7692F, 2.0F, 2.0F, 47.0F, new CubeDeformation(0.0F))
                .texOffs(0, 0).addBox(-4.9423F, -3.9039F, -27.7692F, 2.0F, 2.0F, 47.0F, new CubeDeformation(0.0F))
                .texOffs(0, 0).addBox(5.0577F, 2.0961F, -27.7692F, 2.0F, 2.0F, 47.0F, new CubeDeformation(0.0F))
                .texOffs(0, 0).addBox(5.0577F, -3.9039F, -27.7692F, 2.0F, 2.0F, 47.0F, new CubeDeformation(0.0F))
                .texOffs(0, 49).addBox(-10.9423F, -6.9039F, -4.7692F, 24.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(60, 49).addBox(-10.9423F, -1.9039F, 5.2308F, 24.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(0, 49).addBox(-10.9423F, 0.0961F, -4.7692F, 24.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(30, 61).addBox(5.0F, -16.0F, 13.0F, 1.0F, 16.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(30, 61).addBox(5.0F, -13.0F, 11.0F, 1.0F, 16.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(30, 61).addBox(-4.0F, -16.0F, 13.0F, 1.0F, 16.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(30, 61).addBox(-4.0F, -13.0F, 11.0F, 1.0F, 16.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(0, 61).addBox(-6.9423F, 4.0961F, 10.2308F, 6.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(0, 61).addBox(-6.9423F, 5.0961F, 11.2308F, 6.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(36, 61).addBox(-7.9423F, 3.0961F, 10.2308F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 61).addBox(-8.9423F, 2.0961F, 10.2308F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 61).addBox(-9.9423F, 1.0961F, 10.2308F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 61).addBox(-10.9423F, 0.0961F, 10.2308F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 61).addBox(-11.9423F, -0.9039F, 10.2308F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 61).addBox(-11.9423F, -1.9039F, 10.2308F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 61).addBox(-11.9423F, -2.9039F, 10.2308F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 61).addBox(-10.9423F, -3.9039F, 10.2308F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 61).addBox(-9.9423F, -4.9039F, 10.2308F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 61).addBox(-7.9423F, -6.9039F, 10.2308F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 61).addBox(-8.9423F, -5.9039F, 10.2308F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 61).addBox(-7.9423F, 3.0961F, 10.2308F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(60, 55).addBox(-7.0F, -2.0F, 21.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(60, 55).addBox(-7.0F, -2.0F, 26.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // Child plates for 把手 (handle grip)
        顶部机枪.addOrReplaceChild("把手_r1", CubeListBuilder.create()
                .texOffs(60, 55).addBox(-15.0F, -2.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(60, 55).addBox(-15.0F, -2.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(8.0F, 0.0F, 27.0F, 0.0F, -1.5708F, 0.0F));

        // Each _r child is yawed by -1.5708 radians (-π/2), so its boxes, written with their long
        // 24- or 16-unit side on X, end up lying along Z in the parent's frame.
        顶部机枪.addOrReplaceChild("把手_r2", CubeListBuilder.create()
                .texOffs(60, 55).addBox(-15.0F, -2.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-6.0F, 0.0F, 27.0F, 0.0F, -1.5708F, 0.0F));

        // Child plates for 枪体 (barrel body)
        顶部机枪.addOrReplaceChild("枪体_r1", CubeListBuilder.create()
                .texOffs(60, 49).addBox(-1.0F, -4.0F, -3.0F, 24.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(60, 49).addBox(-1.0F, -10.0F, -3.0F, 24.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(4.0577F, 5.0961F, -25.7692F, 0.0F, -1.5708F, 0.0F));

        // Child offsets are in the parent's frame, so the pairs at X 4.0577 and -5.9423 place
        // matching pieces on the two sides of the gun.
        顶部机枪.addOrReplaceChild("枪体_r2", CubeListBuilder.create()
                .texOffs(0, 49).addBox(-1.0F, -6.0F, -5.0F, 24.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(0, 49).addBox(-1.0F, -13.0F, -5.0F, 24.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(4.0577F, 6.0961F, -11.7692F, 0.0F, -1.5708F, 0.0F));

        顶部机枪.addOrReplaceChild("枪体_r3", CubeListBuilder.create()
                .texOffs(0, 49).addBox(-1.0F, -6.0F, -5.0F, 24.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(0, 49).addBox(-1.0F, -13.0F, -5.0F, 24.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-5.9423F, 6.0961F, -11.7692F, 0.0F, -1.5708F, 0.0F));

        顶部机枪.addOrReplaceChild("枪体_r4", CubeListBuilder.create()
                .texOffs(60, 49).addBox(-1.0F, -4.0F, -3.0F, 24.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(60, 49).addBox(-1.0F, 2.0F, -3.0F, 24.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(60, 49).addBox(-1.0F, -4.0F, -3.0F, 24.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-5.9423F, -0.9039F, -25.7692F, 0.0F, -1.5708F, 0.0F));

        // A child pose keeps position and rotation apart from the box, so this 5 by 10 by 6 block
        // turns about its own offset point rather than the gun origin.
        顶部机枪.addOrReplaceChild("枪体_r5", CubeListBuilder.create()
                .texOffs(60, 59).addBox(3.0F, -10.0F, -5.0F, 5.0F, 10.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(4.0577F, -0.9039F, 8.2308F, 0.0F, -1.5708F, 0.0F));

        顶部机枪.addOrReplaceChild("枪体_r6", CubeListBuilder.create()
                .texOffs(60, 59).addBox(3.0F, -10.0F, -5.0F, 5.0F, 10.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-5.9423F, -0.9039F, 8.2308F, 0.0F, -1.5708F, 0.0F));

        顶部机枪.addOrReplaceChild("枪体_r7", CubeListBuilder.create()
                .texOffs(0, 49).addBox(-1.0F, -6.0F, -5.0F, 24.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(4.0577F, -0.9039F, -1.7692F, 0.0F, -1.5708F, 0.0F));

        顶部机枪.addOrReplaceChild("枪体_r8", CubeListBuilder.create()
                .texOffs(0, 49).addBox(-1.0F, -6.0F, -5.0F, 24.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-5.9423F, -0.9039F, -1.7692F, 0.0F, -1.5708F, 0.0F));

        顶部机枪.addOrReplaceChild("枪体_r9", CubeListBuilder.create()
                .texOffs(60, 49).addBox(-1.0F, -4.0F, -3.0F, 24.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(4.0577F, 5.0961F, -3.7692F, 0.0F, -1.5708F, 0.0F));

        顶部机枪.addOrReplaceChild("枪体_r10", CubeListBuilder.create()
                .texOffs(60, 49).addBox(-1.0F, -4.0F, -3.0F, 24.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-5.9423F, 5.0961F, -2.7692F, 0.0F, -1.5708F, 0.0F));

        // UVs are scaled by this 128 by 128 size, so every texOffs position plus the unwrapped
        // size of its box has to fit inside it.
        return LayerDefinition.create(meshdefinition, 128, 128);
    }

    /**
     * The living-entity renderer calls this before renderToBuffer on each frame, so the pitch read
     * here is what gets drawn; the other arguments are ignored.
     */
    @Override
    public void setupAnim(OrcTurretEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Apply turret pitch to the gun barrel rotation (XRot on 顶部机枪)
        float pitchRad = entity.getTurretPitch() * ((float) Math.PI / 180.0f);
        // A pitch of 30 degrees becomes 30 × π/180 ≈ 0.5236 radians, stored as -0.5236, so the
        // model's X rotation runs opposite to the pitch value; zero pitch leaves the gun in its
        // built pose.
        this.顶部机枪.xRot = -pitchRad;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int colorTint) {
        // Children follow this part's xRot because ModelPart.render applies a part's own transform
        // before drawing its children.
        this.顶部机枪.render(poseStack, vertexConsumer, packedLight, packedOverlay, colorTint);
    }
}
