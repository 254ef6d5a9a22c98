package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.renribex.item.GrenadeItem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * Grenade aim ring: a flat circle lying ON the impact surface at the predicted landing point,
 * drawn as a filled band of gui quads. Projected to the screen with {@link WorldToScreen}.
 *
 * <p>{@code OVERLAY} is registered as a GUI layer and can also be called through
 * {@link #renderIfLayerMissing} as a backstop when the layer was never registered.
 */
public final class GrenadeTrajectoryOverlay {

    /**
     * Always true.
     */
    private static final boolean DEBUG_LOG = true;

    // Throw physics used for the trajectory prediction.
    private static final float THROW_VELOCITY = 1.1F;
    /**
     * Per-tick values. GRAVITY is subtracted from vertical speed and DRAG multiplies the whole
     * velocity on each simulated step.
     */
    private static final double GRAVITY = 0.03;
    private static final double DRAG = 0.99;
    private static final double SPAWN_DROP = 0.1;
    private static final int MAX_TICKS = 80;

    // ---- ring geometry (world units) ----
    private static final double RING_RADIUS = 0.9;
    private static final double RING_HALF_THICKNESS = 0.13; // floor: fat enough to read at distance
    private static final double RING_MIN_PIXEL_HALF = 2.5; // also keep it >=2.5px wide on screen (see
    // worldPerGuiPixel)
    private static final int RING_SEGMENTS = 40; // 9° per segment
    /**
     * ARGB with alpha 0xFF, so the ring is fully opaque.
     */
    private static final int RING_COLOR = 0xFFFF3D33;
    private static final double RING_LIFT = 0.02; // surface-normal offset to dodge z-fighting

    // ---------------------------------------------------------------------------------------------
    // Diagnostics: throttled breadcrumbs in the log.
    private static final Logger LOGGER = LogUtils.getLogger();
    private static long lastLogAt = 0L;
    private static int lastSegments = -1; // ring segments drawn in the last drawRing pass
    private static double lastDistance = -1.0; // eye->center distance at last successful draw
    private static volatile boolean layerReady = false; // set true once RegisterGuiLayersEvent registers the layer
    private static boolean registerReported = false;

    private GrenadeTrajectoryOverlay() {
    }

    // Shared core. Used by the registered layer (drawn above the vanilla HUD) and by the
    // backstop in renderIfLayerMissing.
    private static void renderOverlay(GuiGraphics gui, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        boolean held = player != null && holdsGrenade(player);
        String note;
        int segs = -1;
        double dist = -1.0;

        // Checks run in this order, and the first one that fails names the state in the log.
        if (mc.level == null || player == null) {
            note = "no-world";
        } else if (!held) {
            note = "not-holding-grenade"; // expected-idle
        } else if (mc.options.hideGui) {
            note = "hide-gui-F1";
        } else if (mc.screen != null) {
            note = "screen-open";
        } else if (!WorldToScreen.ready()) {
            note = "projector-not-ready";
        } else {
            // The throw starts SPAWN_DROP below eye height, at the player's X and Z.
            Vec3 start = new Vec3(player.getX(), player.getEyeY() - SPAWN_DROP, player.getZ());
            BlockHitResult impact = simulate(player, start, initialVelocity(player));
            if (impact == null) {
                note = "no-impact-void";
            } else {
                note = drawRing(gui, mc, player, impact);
                // These statics are only meaningful right after drawRing has run, so they are read
                // in this branch alone.
                segs = lastSegments; // drawn count set by drawRing this pass
                dist = lastDistance;
            }
        }
        // Runs every frame. diagLog throttles the output.
        diagLog(held, note, segs, dist);
    }

    /**
     * Build the ring on the impact surface, skip segments hidden from the camera, then draw the rest
     * as filled quads. Returns a status line for the diagnostic. Leaves {@link #lastSegments}/{@link #lastDistance} set.
     */
    private static String drawRing(GuiGraphics gui, Minecraft mc, Player player, BlockHitResult impact) {
        Vec3 hit = impact.getLocation();
        Direction face = impact.getDirection();
        Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        // Offset along the face normal, so on a floor the ring sits 0.02 above the hit point and
        // on a wall 0.02 out from it.
        Vec3 center = hit.add(normal.scale(RING_LIFT));

        // The helper axis must not be parallel to the face normal, or the cross product is zero.
        // Face normals are axis-aligned unit vectors, so walls (y = 0) cross with world up, and
        // floors and ceilings (y = ±1) cross with X instead.
        Vec3 axisU = Math.abs(normal.y) < 0.9
                ? normal.cross(new Vec3(0, 1, 0)).normalize()
                : normal.cross(new Vec3(1, 0, 0)).normalize();
        // normal × axisU is perpendicular to both, so axisU and axisV span the face plane and
        // every ringPoint stays flat on the surface.
        Vec3 axisV = normal.cross(axisU).normalize();

        Vec3 eye = mc.gameRenderer.getMainCamera().getPosition();
        double dist = eye.distanceTo(center);

        // Thickness grows with distance so the band keeps at least 2.5 GUI pixels of half-width.
        // Example: tanHalf 0.7, dist 20 and GUI height 240 give 0.1167 world units per pixel, so
        // half is 0.29, which beats the 0.13 floor.
        double half = Math.max(RING_HALF_THICKNESS, RING_MIN_PIXEL_HALF * worldPerGuiPixel(mc, dist));
        // Once half reaches 0.9, the inner edge clamps to the centre and the band becomes a filled
        // disc instead of taking a negative radius.
        double innerR = Math.max(0, RING_RADIUS - half);
        double outerR = RING_RADIUS + half;

        // There is one more point than segments. Points i and i+1 bound segment i, and the last
        // point, at 2π, lands on the first, closing the ring.
        float[][] inner = new float[RING_SEGMENTS + 1][];
        float[][] outer = new float[RING_SEGMENTS + 1][];
        // Midpoints lie on the centre radius and serve only the line-of-sight test, one ray per
        // segment.
        Vec3[] mids = new Vec3[RING_SEGMENTS];
        for (int i = 0; i < RING_SEGMENTS; i++) {
            double a0 = i * (2.0 * Math.PI / RING_SEGMENTS), a1 = (i + 1) * (2.0 * Math.PI / RING_SEGMENTS);
            mids[i] = ringPoint(center, axisU, axisV, (a0 + a1) * 0.5, RING_RADIUS);
        }

        for (int i = 0; i <= RING_SEGMENTS; i++) {
            double a = i * (2.0 * Math.PI / RING_SEGMENTS);
            inner[i] = project(ringPoint(center, axisU, axisV, a, innerR));
            outer[i] = project(ringPoint(center, axisU, axisV, a, outerR));
        }

        // Draw one filled band quad per segment; skip segments that don't project or are hidden.
        PoseStack pose = gui.pose();
        Matrix4f matrix = pose.last().pose();
        VertexConsumer vc = gui.bufferSource().getBuffer(RenderType.gui());
        int drawn = 0, behind = 0, occluded = 0;
        float[] pt0 = null;
        for (int i = 0; i < RING_SEGMENTS; i++) {
            float[] i0 = inner[i], i1 = inner[i + 1], o0 = outer[i], o1 = outer[i + 1];
            // A single unprojectable corner drops the whole segment, so a ring partly behind the
            // camera shows gaps rather than stretched quads.
            if (i0 == null || i1 == null || o0 == null || o1 == null) {
                behind++;
            } else if (!visible(mc, player, eye, mids[i])) {
                occluded++; // ground/wall between the camera and this arc point
            } else {
                if (pt0 == null) {
                    pt0 = i0;
                }
                quad(vc, matrix, i0, o0, o1, i1);
                drawn++;
            }
        }
        gui.bufferSource().endBatch(RenderType.gui()); // submit the filled quads now

        // Written even when nothing was drawn, so renderOverlay reads 0 rather than a count from
        // an earlier frame.
        lastSegments = drawn;
        lastDistance = dist;
        return String.format("drawn impact=(%.1f,%.1f,%.1f) face=%s dist=%.1f half=%.3f behind=%d occluded=%d pt0=%s",
                hit.x, hit.y, hit.z, face, dist, half, behind, occluded,
                pt0 == null ? "-" : String.format("(%.0f,%.0f)", pt0[0], pt0[1]));
    }

    /**
     * Backstop: only render if the GUI layer was NOT registered. If the layer IS registered it owns
     * the render, so nothing is drawn twice.
     */
    public static void renderIfLayerMissing(GuiGraphics gui, DeltaTracker deltaTracker) {
        if (!layerReady)
            renderOverlay(gui, deltaTracker);
    }

    /** One band quad between consecutive inner/outer screen points. */
    private static void quad(VertexConsumer vc, Matrix4f m, float[] i0, float[] o0, float[] o1, float[] i1) {
        vertex(vc, m, i0);
        vertex(vc, m, o0);
        vertex(vc, m, o1);
        vertex(vc, m, i1);
    }

    /** Screen-space vertex at Z 0 on the 2D HUD plane. */
    private static void vertex(VertexConsumer vc, Matrix4f m, float[] p) {
        vc.addVertex(m, p[0], p[1], 0f).setColor(RING_COLOR);
    }

    /** World point -> screen px, or null when it can't be projected. */
    private static float[] project(Vec3 p) {
        return WorldToScreen.project(p.x, p.y, p.z);
    }

    private static Vec3 ringPoint(Vec3 center, Vec3 axisU, Vec3 axisV, double angle, double radius) {
        return center.add(axisU.scale(Math.cos(angle) * radius)).add(axisV.scale(Math.sin(angle) * radius));
    }

    /**
     * True when the world segment from <em>eye</em> straight to {@code point} is clear of blocks,
     * i.e. nothing (ground, wall, log) sits between the camera and that spot.
     */
    private static boolean visible(Minecraft mc, Player player, Vec3 eye, Vec3 point) {
        // With Fluid.NONE, water and lava never hide the ring. With COLLIDER, only block collision
        // shapes count.
        BlockHitResult los = mc.level.clip(
                new ClipContext(eye, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return los.getType() == HitResult.Type.MISS;
    }

    /**
     * World units per GUI pixel at this distance from the camera, derived from the projector's
     * FOV and the GUI-scaled screen height.
     */
    private static double worldPerGuiPixel(Minecraft mc, double dist) {
        double tanHalf = WorldToScreen.tanHalfFov();
        int guiH = Math.max(1, mc.getWindow().getGuiScaledHeight());
        // The visible height at distance d is 2·tan(fov/2)·d, spread over guiH pixels. The max(1,
        // …) above keeps a zero-height window from dividing by zero.
        return 2.0 * tanHalf * dist / guiH;
    }

    /** True when either hand holds a grenade. */
    private static boolean holdsGrenade(Player player) {
        return player.getMainHandItem().getItem() instanceof GrenadeItem
                || player.getOffhandItem().getItem() instanceof GrenadeItem;
    }

    /** Emit a breadcrumb at most once per second. */
    private static void diagLog(boolean held, String note, int segs, double dist) {
        long now = System.currentTimeMillis();
        // lastLogAt starts at 0, so the first call always logs. States between logs are dropped,
        // not queued.
        if (now - lastLogAt < 1000)
            return;
        lastLogAt = now;
        LOGGER.info("[GrenadeRing] state={} held={} segs={} dist={} backstop={}",
                note, held, segs, dist < 0 ? "-" : String.format("%.1f", dist), !layerReady);
    }

    /** Eye look-direction * THROW_VELOCITY. */
    private static Vec3 initialVelocity(Player player) {
        // Degrees to radians (π/180).
        float pitch = player.getXRot() * 0.017453292F;
        float yaw = player.getYRot() * 0.017453292F;
        // In Minecraft, yaw 0 faces +Z and positive pitch looks down, hence the negated sine
        // terms.
        double lookX = -Math.sin(yaw) * Math.cos(pitch);
        double lookY = -Math.sin(pitch);
        double lookZ = Math.cos(yaw) * Math.cos(pitch);
        return new Vec3(lookX, lookY, lookZ).normalize().scale(THROW_VELOCITY);
    }

    /** Walk the parabola until it hits a block or leaves the world. */
    private static BlockHitResult simulate(Player player, Vec3 start, Vec3 velocity) {
        Vec3 pos = start;
        Vec3 vel = velocity;
        // At most 80 steps. A path that neither hits a block nor falls below the world in that
        // time also yields null.
        for (int tick = 0; tick < MAX_TICKS; tick++) {
            Vec3 next = pos.add(vel);
            // Each step is clipped as a segment from the previous position, so a fast step cannot
            // pass through a thin block between samples.
            BlockHitResult hit = player.level().clip(
                    new ClipContext(pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.getType() != HitResult.Type.MISS) {
                return hit;
            }
            pos = next;
            // Drag is applied before gravity each tick. Example from rest: vy goes 0, -0.03,
            // -0.0597, -0.0891.
            vel = vel.scale(DRAG).add(0, -GRAVITY, 0);
            // Stops 4 blocks below the lowest build height. The null result shows up as
            // "no-impact-void".
            if (pos.y < player.level().getMinBuildHeight() - 4.0) {
                break;
            }
        }
        return null;
    }

    // ---- Layered-GUI registration ----
    public static final ResourceLocation OVERLAY_ID = ResourceLocation.fromNamespaceAndPath(
            "renribex", "grenade_ring_overlay");

    /**
     * The overlay hook as a {@link LayeredDraw.Layer}. {@link LayerRegistration#onAddLayers} registers
     * it under {@code OVERLAY_ID} above {@code SUBTITLE_OVERLAY}; {@link #renderIfLayerMissing} calls
     * the same core when that registration never happened.
     */
    public static final LayeredDraw.Layer OVERLAY = GrenadeTrajectoryOverlay::renderOverlay;

    @EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
    public static final class LayerRegistration {
        private static boolean entryReported = false;

        @SubscribeEvent
        public static void onAddLayers(RegisterGuiLayersEvent event) {
            // Logs only the first event, even if the event fires more than once.
            if (!entryReported) {
                entryReported = true;
                LOGGER.info("[GrenadeRing] layer event received (bus=MOD)");
            }
            try {
                // Draw above the finished HUD.
                event.registerAbove(VanillaGuiLayers.SUBTITLE_OVERLAY, OVERLAY_ID, OVERLAY);
                // Reached only when registerAbove returned without throwing. From then on the
                // layer draws and renderIfLayerMissing does nothing.
                boolean ok = true;
                layerReady = ok;
                if (!registerReported) {
                    registerReported = true;
                    LOGGER.info("[GrenadeRing] layer registration ok={} id={}", ok, OVERLAY_ID);
                }
            } catch (Throwable t) {
                // layerReady stays false here, so renderIfLayerMissing keeps drawing the ring.
                LOGGER.error("[GrenadeRing] layer registration threw", t);
            }
        }
    }
}
