package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renribex.entity.LaserBeamEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Laser beam: a bright core tube plus two translucent outer shells — a soft halo and a wider,
 * fainter aura.
 */
public class LaserBeamRenderer extends EntityRenderer<LaserBeamEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("renribex", "textures/entity/laser_beam.png");
    /**
     * The shell radii come out as 0.08, 0.044 and 0.02 blocks.
     */
    private static final float BEAM_RADIUS = 0.08F; // outer shell radius (world blocks)

    // Glow shells, listed outer → inner. scale = tube radius multiplier,
    // alpha = peak opacity, darken = each shell's RGB brightness multiplier.
    // The core (last) is pushed toward white instead of darkened.
    private static final float[] SHELL_SCALE  = {1.0F, 0.55F, 0.25F};
    /**
     * With intensity 1, the end alphas are 45, 86 and 255 after truncation, and the start alphas
     * are 5, 10 and 30.
     */
    private static final float[] SHELL_ALPHA  = {0.18F, 0.34F, 1.00F}; // outer wide/faint...inner narrow/bright
    private static final float[] SHELL_DARKEN = {0.20F, 0.50F, 1.00F}; // outer dim → inner vivid
    private static final float CORE_WHITEN    = 0.60F; // how much the core pushes each channel toward white
    private static final float TAIL_FACTOR    = 0.12F; // alpha at the beam's start relative to its end
    private static final double MIN_BEAM_LEN  = 0.05;
    private static final double MAX_BEAM_LEN  = 64.0;

    public LaserBeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation getTextureLocation(LaserBeamEntity entity) {
        return TEXTURE;
    }

    @Override
    public void render(LaserBeamEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Vec3 from = entity.getBeamFrom();
        Vec3 to = entity.getBeamTo();

        // Centre the tube on the beam midpoint so the vertices use small coordinates.
        Vec3 origin = from.add(to).scale(0.5);
        Vec3 a = from.subtract(origin);
        Vec3 b = to.subtract(origin);
        double length = a.distanceTo(b);
        // Beams outside 0.05 to 64 blocks are not drawn at all rather than clamped.
        if (length < MIN_BEAM_LEN || length > MAX_BEAM_LEN) return;

        // Skip once the beam has faded out.
        float intensity = entity.getFade(partialTick);
        // Intensity also scales every alpha below, so a near-zero fade would only add invisible
        // quads.
        if (intensity <= 0.01F) return;

        int rgb = entity.getBeamRgb();
        // Reads 0xRRGGBB. Any top byte is ignored.
        float r0 = ((rgb >> 16) & 0xFF) / 255.0F;
        float g0 = ((rgb >> 8) & 0xFF) / 255.0F;
        float b0 = (rgb & 0xFF) / 255.0F;

        // Vertices here carry only position and colour, with no UV or light. All shells go to this
        // one buffer, outer shell first.
        VertexConsumer vc = buffer.getBuffer(RenderType.debugQuads());

        for (int i = 0; i < SHELL_SCALE.length; i++) {
            boolean core = (i == SHELL_SCALE.length - 1);
            float d = SHELL_DARKEN[i];
            // Core → near-white; shells → the shell's darkened beam colour.
            float sr = core ? r0 + (1f - r0) * CORE_WHITEN : r0 * d;
            float sg = core ? g0 + (1f - g0) * CORE_WHITEN : g0 * d;
            float sb = core ? b0 + (1f - b0) * CORE_WHITEN : b0 * d;
            // Full opacity at the beam end (b), fading to TAIL_FACTOR of it at the start (a).
            float peak = SHELL_ALPHA[i] * 255.0F * intensity;
            // The cast truncates toward zero.
            int aFar = (int) (peak * TAIL_FACTOR); // start (a)
            int aMuz = (int) peak;                 // end (b)
            drawTube(poseStack, vc, a, b, BEAM_RADIUS * SHELL_SCALE[i],
                    sr, sg, sb, aFar, aMuz);
        }
    }

    /** Emits a 6-sided prism tube from a to b. Debug quads = position + color only, no textures/lighting. */
    private static void drawTube(PoseStack poseStack, VertexConsumer vc, Vec3 a, Vec3 b, float radius,
                                 float r, float g, float bl, int aFar, int aMuz) {
        Vec3 dir = b.subtract(a);
        double len = dir.length();
        // Guards the division below against a zero-length axis.
        if (len < 1.0E-4) return;
        dir = dir.scale(1.0 / len);

        // Build a stable perpendicular frame around the beam axis.
        Vec3 up = Math.abs(dir.y) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 side = dir.cross(up).normalize();
        Vec3 up2 = side.cross(dir).normalize();

        // Six faces of 60° each.
        int sides = 6;
        int cr = (int) (r * 255.0F);
        int cg = (int) (g * 255.0F);
        int cb = (int) (bl * 255.0F);

        Matrix4f m = poseStack.last().pose();
        for (int i = 0; i < sides; i++) {
            double t0 = (double) i / sides * Math.PI * 2.0;
            double t1 = (double) (i + 1) / sides * Math.PI * 2.0;

            Vec3 a0 = a.add(side.scale(Math.cos(t0) * radius)).add(up2.scale(Math.sin(t0) * radius)); // start -> aFar
            Vec3 a1 = a.add(side.scale(Math.cos(t1) * radius)).add(up2.scale(Math.sin(t1) * radius));
            Vec3 b1 = b.add(side.scale(Math.cos(t1) * radius)).add(up2.scale(Math.sin(t1) * radius)); // end -> aMuz
            Vec3 b0 = b.add(side.scale(Math.cos(t0) * radius)).add(up2.scale(Math.sin(t0) * radius));
            // The corner order a0, a1, b1, b0 runs around the face. Giving each end its own alpha
            // produces the fade along the beam.
            quad(vc, m, a0, a1, b1, b0, cr, cg, cb, aFar, aFar, aMuz, aMuz);
        }
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                             int r, int g, int b, int a0, int a1, int a2, int a3) {
        vc.addVertex(m, (float) p0.x, (float) p0.y, (float) p0.z).setColor(r, g, b, a0);
        vc.addVertex(m, (float) p1.x, (float) p1.y, (float) p1.z).setColor(r, g, b, a1);
        vc.addVertex(m, (float) p2.x, (float) p2.y, (float) p2.z).setColor(r, g, b, a2);
        vc.addVertex(m, (float) p3.x, (float) p3.y, (float) p3.z).setColor(r, g, b, a3);
    }
}
