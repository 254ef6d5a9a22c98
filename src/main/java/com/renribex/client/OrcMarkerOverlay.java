/*
 * Draws a red diamond on the HUD over each living Orc unit that is either within MARK_RANGE of the
 * player or highlighted through noteAggro and within AGGRO_MAX_RANGE. noteAggro fills a shared
 * timer map, onClientTick counts every timer down once per tick and drops expired ones, and the
 * layer registered above subtitles reads those timers each frame. The render pass interpolates
 * each unit's head position, projects it with WorldToScreen, and scales size and opacity by the
 * stronger of the distance alpha and the aggro alpha.
 */
package com.renribex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;
import com.renribex.entity.OrcHiveEntity;
import com.renribex.entity.OrcMob;
import com.renribex.entity.OrcShipAnchorEntity;
import com.renribex.entity.OrcTurretWeaponEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.slf4j.Logger;

/**
 * Draws a diamond marker above nearby Orc units, and above units recently
 * highlighted through {@link #noteAggro}.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public class OrcMarkerOverlay {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * While true, renderOverlay and debugLog together write at most about one line per second,
     * because both share lastLogAt.
     */
    private static final boolean DEBUG_LOG = true;

    // ===== Visual tuning =====
    public static final double MARK_RANGE = 16.0;
    /**
     * Base half-size of the diamond in GUI-scaled pixels, before alpha scaling.
     */
    private static final float HALF = 6.0f;
    /**
     * Blocks added above the top of the bounding box, so the mark floats over the head.
     */
    private static final double HEAD_OFFSET = 0.55;
    /** Distance (blocks) over which the mark fades out before the cull edge. */
    private static final double FADE_WIDTH = 2.5;
    /**
     * ARGB values; withAlpha rescales only the alpha byte and keeps the RGB.
     */
    private static final int FILL_COLOR = 0xFFFF3030;
    private static final int OUTLINE_COLOR = 0xFF5A0000;

    /** entity id → 剩余高亮 tick。 */
    private static final Map<Integer, Integer> AGGRO_TICKS = new HashMap<>();
    /**
     * Highlight length in client ticks, which is three seconds at 20 ticks per second.
     */
    private static final int AGGRO_HOLD_TICKS = 60;
    /**
     * Last ticks over which the aggro alpha ramps down linearly; above this count it stays at 1.
     */
    private static final int AGGRO_FADE_TICKS = 20;
    /**
     * Highlighted units farther away than this get no aggro alpha.
     */
    private static final double AGGRO_MAX_RANGE = 96.0;

    /**
     * Wall-clock time of the last log line, used as the one-second throttle by both logging paths.
     */
    private static long lastLogAt = 0L;

    /** Highlights the given entities for {@link #AGGRO_HOLD_TICKS} ticks, within {@link #AGGRO_MAX_RANGE}. */
    public static void noteAggro(int[] entityIds) {
        // A repeated id, or a second call, resets the timer to the full hold instead of adding to
        // it.
        for (int id : entityIds) {
            AGGRO_TICKS.put(id, AGGRO_HOLD_TICKS);
        }
    }

    /** Drain the aggro highlight timers. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Leaving the world drops all timers, so ids from an old level cannot highlight
            // unrelated entities later.
            AGGRO_TICKS.clear();
            return;
        }
        if (AGGRO_TICKS.isEmpty()) {
            return;
        }
        // Decrements first, then removes any timer at zero or below; a fresh 60 is removed after
        // exactly 60 ticks.
        AGGRO_TICKS.replaceAll((id, ticks) -> ticks - 1);
        AGGRO_TICKS.values().removeIf(ticks -> ticks <= 0);
    }

    // ===== Overlay =====

    private static void renderOverlay(GuiGraphics gui, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Skips drawing when there is no world or player, while any screen is open, or when the
        // HUD is hidden.
        if (mc.level == null || mc.player == null || mc.screen != null) return;
        if (mc.options.hideGui) return;
        if (!WorldToScreen.ready()) {
            debugLog("投影不可用（world/camera 未就绪？）");
            return;
        }

        Player player = mc.player;
        // The fraction of the current tick, used to interpolate between old and current positions
        // so marks move smoothly between ticks.
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);

        // Used in the off-screen margin test below, which compares projected points against
        // GUI-scaled window units.
        int gw = mc.getWindow().getGuiScaledWidth();
        int gh = mc.getWindow().getGuiScaledHeight();

        // These counters and first-hit strings feed only the diagnostic log line.
        int total = 0, orcCount = 0, inRange = 0, aggroCount = 0, drawn = 0;
        double nearest = Double.MAX_VALUE;
        String first = "-";
        String firstProj = "-";

        for (Entity entity : mc.level.entitiesForRendering()) {
            total++;
            if (!isOrcUnit(entity)) continue;
            LivingEntity living = (LivingEntity) entity;
            orcCount++;

            double dist = Math.sqrt(player.distanceToSqr(living));
            nearest = Math.min(nearest, dist);

            boolean near = dist <= MARK_RANGE;
            // Fades over the last FADE_WIDTH blocks. At 14 blocks, (16-14)/2.5 gives 0.8; at 13.5
            // blocks or closer it clamps to 1; at 16 it is 0.
            float nearAlpha = near
                    ? Mth.clamp((float) ((MARK_RANGE - dist) / FADE_WIDTH), 0f, 1f)
                    : 0f;

            // Timers for units beyond AGGRO_MAX_RANGE are ignored here but keep counting down.
            Integer aggroTickBox = dist <= AGGRO_MAX_RANGE ? AGGRO_TICKS.get(living.getId()) : null;
            int aggroTicks = aggroTickBox == null ? 0 : aggroTickBox;
            // Full opacity until the last 20 ticks, then linear; for example, 10 ticks left gives
            // 0.5.
            float aggroAlpha = aggroTicks >= AGGRO_FADE_TICKS ? 1f : Math.max(0f, aggroTicks / (float) AGGRO_FADE_TICKS);

            if (near) inRange++;
            if (aggroTicks > 0) aggroCount++;
            // The stronger source wins, so an aggro unit beyond mark range still shows at full
            // opacity.
            float alpha = Math.max(nearAlpha, aggroAlpha);
            // Marks at 2 percent opacity or less are skipped entirely.
            if (alpha <= 0.02F) continue;

            {
                // Aims at the top of the bounding box plus HEAD_OFFSET, interpolating all three
                // axes the same way.
                double mx = Mth.lerp(partialTick, living.xOld, living.getX());
                double my = Mth.lerp(partialTick, living.yOld, living.getY())
                        + living.getBbHeight() + HEAD_OFFSET;
                double mz = Mth.lerp(partialTick, living.zOld, living.getZ());

                // A null result is treated as not visible and is reported as behind in the log.
                float[] scr = WorldToScreen.project(mx, my, mz);
                if ("-".equals(firstProj)) {
                    firstProj = scr == null ? "behind"
                            : String.format("scr=(%.0f,%.0f) win=%dx%d", scr[0], scr[1], gw, gh);
                }
                // Keeps a 32-pixel margin, so a diamond that is partly on screen at an edge still
                // draws.
                if (scr == null || scr[0] < -32 || scr[0] > gw + 32 || scr[1] < -32 || scr[1] > gh + 32) {
                    continue;
                }
                // Size shrinks with alpha, from full size at 1 toward 75 percent near 0; alpha 0.5
                // gives scale 0.875 and radius 5.25.
                float scale = 0.75F + 0.25F * alpha;
                float radius = HALF * scale;
                // The outline is drawn first and one unit wider, so the fill drawn over it leaves
                // a dark rim.
                drawDiamond(gui, scr[0], scr[1], (HALF + 1.0F) * scale, withAlpha(OUTLINE_COLOR, alpha));
                drawDiamond(gui, scr[0], scr[1], radius, withAlpha(FILL_COLOR, alpha));
                drawn++;
                if (first.equals("-")) {
                    first = (aggroTicks > 0 ? "AGGRO " : "")
                            + living.getType().toShortString()
                            + String.format(" scr=(%.0f,%.0f) d=%.1f", scr[0], scr[1], dist);
                }
            }
        }

        long now = System.currentTimeMillis();
        // Once a second at most, logs the counts along with the projection of a point 5 blocks
        // ahead of the camera, printed next to the screen centre for comparison.
        if (DEBUG_LOG && now - lastLogAt >= 1000) {
            lastLogAt = now;
            Camera cam = mc.gameRenderer.getMainCamera();
            Vec3 refPos = cam.getPosition()
                    .add(new Vec3(cam.getLookVector()).scale(5.0));
            float[] ref = WorldToScreen.project(refPos.x, refPos.y, refPos.z);
            LOGGER.info("[OrcMarker] total={} orc={} inRange={} aggro={} drawn={} nearest={} proj={} ref={} center=({},{}) cam=({},{},{}) first={}",
                    total, orcCount, inRange, aggroCount, drawn,
                    nearest == Double.MAX_VALUE ? "none" : String.format("%.1f", nearest),
                    firstProj,
                    ref == null ? "behind" : String.format("%.0f,%.0f", ref[0], ref[1]),
                    gw / 2, gh / 2,
                    String.format("%.1f", cam.getPosition().x),
                    String.format("%.1f", cam.getPosition().y),
                    String.format("%.1f", cam.getPosition().z),
                    first);
        }

        // Fallback: lets GrenadeTrajectoryOverlay draw from here when its own layer is missing.
        com.renribex.client.GrenadeTrajectoryOverlay.renderIfLayerMissing(gui, deltaTracker);
    }

    private static void debugLog(String msg) {
        if (!DEBUG_LOG) {
            return;
        }
        long now = System.currentTimeMillis();
        // Shares the throttle with renderOverlay, so a message is dropped if any line was logged
        // within the last second.
        if (now - lastLogAt >= 1000) {
            lastLogAt = now;
            LOGGER.info("[OrcMarker] {}", msg);
        }
    }

    /** Single source of truth: does this entity render a mark for the local player? */
    private static boolean isOrcUnit(Entity e) {
        // Requires both LivingEntity and OrcMob; renderOverlay relies on this when it casts to
        // LivingEntity.
        if (!(e instanceof LivingEntity living)) return false;
        if (!(e instanceof OrcMob)) {
            return false;
        }
        // Dead or invisible units never get a mark, even with an active aggro timer.
        if (!living.isAlive() || living.isInvisible()) {
            return false;
        }
        return !isSupportEntity(living);
    }

    private static boolean isSupportEntity(LivingEntity living) {
        // Entities of these three types are never marked, even when they pass the OrcMob check.
        return living instanceof OrcHiveEntity
                || living instanceof OrcShipAnchorEntity
                || living instanceof OrcTurretWeaponEntity;
    }

    /**
     * Draw a rectangle rotated 45°: on a pose stack rotated by 45° around the
     * center, an axis-aligned rectangle of half-size {@code half*√2/2} is, in
     * screen terms, the rotated diamond of radius {@code half}.
     */
    private static void drawDiamond(GuiGraphics gui, float cx, float cy, float half, int color) {
        PoseStack pose = gui.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0);
        pose.mulPose(Axis.ZP.rotationDegrees(45f));
        // Half-width of the square before rotation is half times √2/2, at least 1; for example,
        // half 6 gives round(4.24) = 4.
        int h = Math.max(1, Math.round(half * 0.7071f));
        gui.fill(-h, -h, h, h, color);
        pose.popPose();
    }

    private static int withAlpha(int argb, float alpha) {
        // Scales the colour's own alpha rather than replacing it; an alpha byte of 0xFF with alpha
        // 0.5 gives round(127.5) = 128.
        int a = Math.round(((argb >>> 24) & 0xFF) * Mth.clamp(alpha, 0.0f, 1.0f));
        return (a << 24) | (argb & 0xFFFFFF);
    }

    // ===== Overlay registration =====

    /** This layer's ID, registered into the stack above {@code SUBTITLE_OVERLAY}. */
    public static final ResourceLocation OVERLAY_ID =
        ResourceLocation.fromNamespaceAndPath("renribex", "orc_marker_overlay");

    /** This layer's paint routine — see {@link #renderOverlay(GuiGraphics, DeltaTracker)}. */
    public static final LayeredDraw.Layer OVERLAY = OrcMarkerOverlay::renderOverlay;

    /** Register the marker overlay above VanillaGuiLayers.SUBTITLE_OVERLAY. */
    @EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
    public static final class LayerRegistration {
        @SubscribeEvent
        public static void onAddLayers(RegisterGuiLayersEvent event) {
            // Placing the layer above the subtitle layer draws the marks after vanilla subtitles
            // in GUI layer order.
            event.registerAbove(VanillaGuiLayers.SUBTITLE_OVERLAY,
                OrcMarkerOverlay.OVERLAY_ID,
                OrcMarkerOverlay.OVERLAY);
        }
    }
}
