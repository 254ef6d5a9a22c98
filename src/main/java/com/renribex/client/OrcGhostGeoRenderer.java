/*
 * Draws the ghost with GeckoLib and then, while it aims, a solid tube from its muzzle to the
 * target's body centre, green and thicker for normal aim, red and thinner for sniper aim. render
 * picks target and colour, moves into world coordinates and passes two end points to drawTube,
 * which builds a six-sided tube from triangles that quad writes into the debug-quad buffer.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.entity.OrcGhostEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OrcGhostGeoRenderer extends GeoEntityRenderer<OrcGhostEntity> {

    // Sniper laser colour: red
    private static final float LASER_RADIUS = 0.03f;
    /**
     * Colour channels lie in 0..1 and are scaled to 0..255 in drawTube, where 0.22 becomes 56
     * after truncation.
     */
    private static final float LASER_R = 1.0f;
    private static final float LASER_G = 0.22f;
    private static final float LASER_B = 0.22f;

    // Normal-aim laser colour: green, fatter.
    private static final float NORMAL_LASER_RADIUS = 0.05f;
    private static final float NORMAL_LASER_R = 0.15f;
    private static final float NORMAL_LASER_G = 1.0f;
    private static final float NORMAL_LASER_B = 0.30f;

    public OrcGhostGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new OrcGhostGeoModel());
        this.shadowRadius = 0.5f;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcGhostEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/ghost.png");
    }

    @Override
    public void render(OrcGhostEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The model is drawn first and unconditionally, so the early return below only skips the
        // laser.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);

        // Pick laser source + colour: the normal-aim target wins over the
        // sniper laser.
        LivingEntity normalTarget = entity.getNormalAimTarget();
        LivingEntity sniperTarget = entity.getSniperTarget();
        LivingEntity laserTarget;
        float radius, r, g, b;
        // A null or dead target disqualifies its mode, letting a valid sniper target still show;
        // with neither valid nothing is drawn.
        if (entity.isNormalAiming() && normalTarget != null && normalTarget.isAlive()) {
            laserTarget = normalTarget;
            radius = NORMAL_LASER_RADIUS; r = NORMAL_LASER_R; g = NORMAL_LASER_G; b = NORMAL_LASER_B;
        } else if (entity.isAiming() && sniperTarget != null && sniperTarget.isAlive()) {
            laserTarget = sniperTarget;
            radius = LASER_RADIUS; r = LASER_R; g = LASER_G; b = LASER_B;
        } else {
            return;
        }

        poseStack.pushPose();
        // Undo the entity-relative camera translation so we draw in world space.
        Vec3 ghostLerp = entity.getPosition(partialTicks);
        // The same partial-tick position feeds this offset and the muzzle, so the two cancel and
        // the muzzle lands at its in-frame spot.
        poseStack.translate(-ghostLerp.x, -ghostLerp.y, -ghostLerp.z);

        Vec3 look = entity.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves almost no horizontal part, so +z is used instead of
        // normalizing a near-zero vector.
        if (flat.lengthSqr() < 1e-6) flat = new Vec3(0, 0, 1);
        flat = flat.normalize();

        // Example: a ghost 2 tall facing +z puts the muzzle 1.4 above its feet and 0.4 ahead.
        Vec3 muzzle = ghostLerp
                .add(0, entity.getBbHeight() * 0.7, 0)
                .add(flat.scale(0.4));

        Vec3 tgt = laserTarget.position().add(0, laserTarget.getBbHeight() * 0.5, 0);

        // Untextured, position-and-colour quads, matching what quad emits (each triangle as a
        // quad whose last corner repeats).
        VertexConsumer vc = bufferSource.getBuffer(RenderType.debugQuads());
        drawTube(poseStack, vc, muzzle, tgt, radius, r, g, b);

        poseStack.popPose();
    }

    /** Solid coloured tube, 6 segments around. */
    private static void drawTube(PoseStack poseStack, VertexConsumer vc,
                                  Vec3 from, Vec3 to, float radius,
                                  float r, float g, float b) {
        Vec3 dir = to.subtract(from);
        double len = dir.length();
        // Ends closer than 0.0001 would give a zero direction and NaN axes, so nothing is drawn.
        if (len < 1.0e-4) return;
        dir = dir.scale(1.0 / len);

        // The helper axis must not be near-parallel to dir or the cross product collapses; for
        // near-vertical beams the x axis is used instead.
        Vec3 up = Math.abs(dir.y) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 side = dir.cross(up).normalize();
        Vec3 up2 = side.cross(dir).normalize();

        int seg = 6;
        int rr = (int) (r * 255), gg = (int) (g * 255), bb = (int) (b * 255);
        // Each of the 6 sides is a strip from a0 to a1, 60° wide, split into two triangles: 12
        // triangles and 48 vertices per tube.
        for (int i = 0; i < seg; i++) {
            double a0 = (double) i / seg * Math.PI * 2.0;
            double a1 = (double) (i + 1) / seg * Math.PI * 2.0;
            Vec3 p0 = from.add(side.scale(Math.cos(a0) * radius)).add(up2.scale(Math.sin(a0) * radius));
            Vec3 p1 = from.add(side.scale(Math.cos(a1) * radius)).add(up2.scale(Math.sin(a1) * radius));
            Vec3 p2 = to.add(side.scale(Math.cos(a1) * radius)).add(up2.scale(Math.sin(a1) * radius));
            Vec3 p3 = to.add(side.scale(Math.cos(a0) * radius)).add(up2.scale(Math.sin(a0) * radius));
            quad(vc, poseStack, p0, p1, p2, rr, gg, bb);
            quad(vc, poseStack, p0, p2, p3, rr, gg, bb);
        }
    }

    private static void quad(VertexConsumer vc, PoseStack pose,
                              Vec3 p0, Vec3 p1, Vec3 p2,
                              int r, int g, int b) {
        // Alpha is fixed at 255, so the tube is fully opaque, and the current pose matrix is
        // applied to every vertex.
        vc.addVertex(pose.last().pose(), (float) p0.x, (float) p0.y, (float) p0.z).setColor(r, g, b, 255);
        vc.addVertex(pose.last().pose(), (float) p1.x, (float) p1.y, (float) p1.z).setColor(r, g, b, 255);
        vc.addVertex(pose.last().pose(), (float) p2.x, (float) p2.y, (float) p2.z).setColor(r, g, b, 255);
        vc.addVertex(pose.last().pose(), (float) p2.x, (float) p2.y, (float) p2.z).setColor(r, g, b, 255);
    }
}
