package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.entity.OrcGrappleHookEntity;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders the grapple hook entity using its GeckoLib model, plus a solid
 * rope tube from the owner's hand to the hook (or between linked anchors).
 */
public class OrcGrappleHookRenderer extends GeoEntityRenderer<OrcGrappleHookEntity> {

    /** Offset to the hook's tip. */
    private static final Vec3 HOOK_TIP_OFFSET = new Vec3(0, 0.6, 0);

    // Cyan rope for links…
    private static final float LINK_R = 0.30f, LINK_G = 0.85f, LINK_B = 0.90f;
    // …cream rope for the plain rope from the hand.
    private static final float ROPE_R = 0.96f, ROPE_G = 0.95f, ROPE_B = 0.88f;

    public OrcGrappleHookRenderer(EntityRendererProvider.Context context) {
        super(context, new GrappleHookGeoModel());
        this.shadowRadius = 0f;
    }

    @Override
    public ResourceLocation getTextureLocation(OrcGrappleHookEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/grapple_hook.png");
    }

    @Override
    public void render(OrcGrappleHookEntity hook, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The hook model is drawn even without an owner. Only the rope needs one.
        super.render(hook, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        Entity owner = hook.getOwner();
        // Without an owner there is no hand to anchor the rope.
        if (owner == null) return;

        poseStack.pushPose();
        // Every rope point below is in world coordinates, so the hook-relative origin is cancelled
        // here.
        Vec3 hookLerp = hook.getPosition(partialTicks);
        poseStack.translate(-hookLerp.x, -hookLerp.y, -hookLerp.z);
        // The rope attaches at the tip, 0.6 blocks above the hook's origin.
        Vec3 hookPos = hookLerp.add(HOOK_TIP_OFFSET);
        Vec3 eye = owner.getEyePosition(partialTicks);
        // Hand-height start point, a little in front of and below the eyes.
        Vec3 look = owner.getLookAngle();
        // For example, eyes at (0,65.6,0) looking +Z put the hand at (0,65.35,0.35).
        Vec3 hand = eye.add(look.scale(0.35)).add(0, -0.25, 0);

        VertexConsumer vc = bufferSource.getBuffer(RenderType.debugQuads());
        drawRope(poseStack, vc, hook, hand, hookPos);
        poseStack.popPose();
    }

    /**
     * Checked in order: partner link, reach for a second anchor, binding wrap, chain, then the
     * plain rope. Each branch returns, so at most one rope style is drawn.
     */
    private static void drawRope(PoseStack poseStack, VertexConsumer vc,
                                  OrcGrappleHookEntity hook, Vec3 hand, Vec3 hookPos) {
        // -1 means no partner. The same sentinel marks "no entity" for the ids below.
        int partner = hook.getLinkPartnerId();
        if (partner != -1) {
            // Linked to a partner hook.
            if (hook.getLinkBlockPos().isPresent()) return; // linked to a block: no rope
            drawTube(poseStack, vc, hand, hookPos, 0.05f, ROPE_R, ROPE_G, ROPE_B);
            return;
        }
        // A first target is set, so the hook is reaching for its second anchor.
        if (hook.getFirstTargetId() != -1) {
            // Reach-out for the second anchor; colour by link kind.
            int kind = hook.getLinkKind();
            if (kind == 1) { // cyan rope to the linked block
                Optional<BlockPos> bp = hook.getLinkBlockPos();
                // If the linked block is absent, the plain hand rope is drawn so some rope still
                // shows.
                if (bp.isPresent()) {
                    Vec3 b = Vec3.atCenterOf(bp.get());
                    drawTube(poseStack, vc, hookPos, b, 0.05f, LINK_R, LINK_G, LINK_B);
                } else {
                    drawTube(poseStack, vc, hand, hookPos, 0.05f, ROPE_R, ROPE_G, ROPE_B);
                }
            } else if (kind == 2) { // cyan rope to the linked entity
                int tid = hook.getLinkTargetId();
                // The entity may not be present on this client. getEntity then gives null and the
                // plain rope is drawn.
                Entity t = tid != -1 ? hook.level().getEntity(tid) : null;
                if (t != null) {
                    // Mid-height plus the tip offset, the same lift applied to hookPos.
                    Vec3 tp = t.position().add(0, t.getBbHeight() * 0.5, 0).add(HOOK_TIP_OFFSET);
                    drawTube(poseStack, vc, hookPos, tp, 0.05f, LINK_R, LINK_G, LINK_B);
                } else {
                    drawTube(poseStack, vc, hand, hookPos, 0.05f, ROPE_R, ROPE_G, ROPE_B);
                }
            } else { // any other kind: keep the rope from the hand showing
                drawTube(poseStack, vc, hand, hookPos, 0.05f, ROPE_R, ROPE_G, ROPE_B);
            }
            return;
        }
        // Binding wrap: as bindProgress rises the rope coils around the
        // target's body instead of running taut to the hook.
        if (hook.isBinding() && hook.getHookedEntityId() != -1) {
            // If the hooked entity cannot be found, fall back to the straight rope.
            Entity target = hook.level().getEntity(hook.getHookedEntityId());
            if (target != null) {
                drawBindingRope(poseStack, vc, hand, target, hook.getBindProgress());
            } else {
                drawTube(poseStack, vc, hand, hookPos, 0.05f, ROPE_R, ROPE_G, ROPE_B);
            }
            return;
        }
        // Chain link: draw rope segments between consecutive chain points.
        if (hook.getFirstTargetId() == -1 && hook.getLinkKind() == 3) {
            List<Vec3> chain = hook.getChainBlocks();
            // With fewer than two points nothing is drawn. n points give n-1 segments.
            for (int i = 0; i + 1 < chain.size(); i++) {
                drawTube(poseStack, vc, chain.get(i), chain.get(i + 1),
                        0.06f, LINK_R, LINK_G, LINK_B);
            }
            return;
        }
        // Default: a plain cream rope from the hand to the hook tip.
        drawTube(poseStack, vc, hand, hookPos, 0.05f, ROPE_R, ROPE_G, ROPE_B);
    }

    /**
     * Wrap-rope visualisation while binding: a taut line from the hand to the
     * target's near body surface, then a helix that coils up the body from
     * its bottom, reaching higher and turning more as bindProgress goes 0→1,
     * then a taut tie up to the hook above the target.
     */
    private static void drawBindingRope(PoseStack poseStack, VertexConsumer vc,
                                         Vec3 hand, Entity target, float progress) {
        // The wrap centre is at 35% of height and the wrap spans ±45% around it, so from -10% to
        // 80% of body height.
        Vec3 center = target.position().add(0, target.getBbHeight() * 0.35, 0);
        // Radius is at least 0.45. For example, width 0.6 gives 0.6*0.6+0.12 = 0.48.
        double radius = Math.max(0.45, target.getBbWidth() * 0.6 + 0.12);
        double halfH = target.getBbHeight() * 0.45;
        double topY = center.y + halfH;
        double botY = center.y - halfH;

        // Taut line from the hand to the near edge of the body.
        Vec3 toCenter = center.subtract(hand);
        double dist = toCenter.length();
        // Stops the line radius short of the centre. A hand sitting on the centre uses the centre
        // itself.
        Vec3 surface = dist < 1.0e-4 ? center
                : hand.add(toCenter.normalize().scale(dist - radius));
        drawTube(poseStack, vc, hand, surface, 0.05f, ROPE_R, ROPE_G, ROPE_B);

        // Helix: from the bottom of the body up to a wrap height that grows with progress.
        int segPerTurn = 24;
        // Progress 0 keeps the helix flat at botY. Progress 1 reaches topY.
        double wrapTop = botY + (topY - botY) * progress;
        // At least one turn. For example, progress 0.5 gives 2 turns, or 48 steps at 24 per turn.
        int turns = Math.max(1, Math.round(4.0f * progress));
        int steps = segPerTurn * turns;
        Vec3 prev = null;
        // Inclusive bound: steps + 1 points, joined by steps segments.
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / (steps > 0 ? steps : 1);
            double ang = t * Math.PI * 2.0 * turns;
            double y = botY + (wrapTop - botY) * t;
            double px = center.x + Math.cos(ang) * radius;
            double pz = center.z + Math.sin(ang) * radius;
            Vec3 pt = new Vec3(px, y, pz);
            if (prev != null) drawTube(poseStack, vc, prev, pt, 0.045f, ROPE_R, ROPE_G, ROPE_B);
            prev = pt;
        }

        // Taut line from the end of the wrap up to the hook.
        if (prev != null) {
            // The tie ends where a kind-2 link ends: target mid-height plus the tip offset.
            Vec3 hookTop = target.position().add(0, target.getBbHeight() * 0.5, 0).add(HOOK_TIP_OFFSET);
            drawTube(poseStack, vc, prev, hookTop, 0.05f, ROPE_R, ROPE_G, ROPE_B);
        }
    }

    /** Solid coloured tube, 6 segments around. */
    private static void drawTube(PoseStack poseStack, VertexConsumer vc,
                                  Vec3 from, Vec3 to, float radius,
                                  float r, float g, float b) {
        Vec3 dir = to.subtract(from);
        double len = dir.length();
        // Endpoints under 1e-4 apart have no direction, so nothing is drawn.
        if (len < 1.0e-4) return;
        dir = dir.scale(1.0 / len);
        // When the direction is near vertical, world X is the reference so the cross product stays
        // non-zero.
        Vec3 up = Math.abs(dir.y) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 side = dir.cross(up).normalize();
        Vec3 up2 = side.cross(dir).normalize();

        // Hexagonal prism with open ends: 12 triangles.
        int seg = 6;
        // 0–1 floats become 0–255 by truncation. For example, 0.85 gives 216.
        int rr = (int) (r * 255), gg = (int) (g * 255), bb = (int) (b * 255);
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

    /**
     * One fully opaque triangle in the current pose, sent as a quad with its last corner repeated.
     */
    private static void quad(VertexConsumer vc, PoseStack pose,
                              Vec3 p0, Vec3 p1, Vec3 p2, int r, int g, int b) {
        vc.addVertex(pose.last().pose(), (float) p0.x, (float) p0.y, (float) p0.z).setColor(r, g, b, 255);
        vc.addVertex(pose.last().pose(), (float) p1.x, (float) p1.y, (float) p1.z).setColor(r, g, b, 255);
        vc.addVertex(pose.last().pose(), (float) p2.x, (float) p2.y, (float) p2.z).setColor(r, g, b, 255);
        vc.addVertex(pose.last().pose(), (float) p2.x, (float) p2.y, (float) p2.z).setColor(r, g, b, 255);
    }
}
