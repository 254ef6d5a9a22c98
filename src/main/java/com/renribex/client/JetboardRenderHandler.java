/*
 * Client-side event handlers turn the rider and the camera upside-down while the ridden jetboard
 * reports it is inverted. A GUI layer shows a short centered tip after each change of that state.
 * The layer compares the board's current state with the last one it saw and restarts a frame
 * countdown on a change. It then draws the tip until the countdown runs out. The static state is
 * shared across renders and is only updated while the local player rides a jetboard.
 */
package com.renribex.client;

import com.mojang.math.Axis;
import com.renribex.entity.JetboardEntity;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Inverted rendering + invert status tip for the jetboard: flips the rider and the camera while
 * the board is inverted, and shows an on-screen tip whenever the invert state changes.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public class JetboardRenderHandler {

    /**
     * Counted in overlay renders, not game ticks, so how long the tip stays up depends on frame
     * rate.
     */
    private static final int TIP_DURATION = 90; // overlay frames

    /**
     * Starts false, so first seeing the player on an already inverted board counts as a change and
     * shows the "on" tip, while boarding an upright board shows nothing.
     */
    private static boolean lastInverted = false;
    private static int tipTimer = 0;
    private static Component tipText = Component.empty();

    /** Flip the player when riding inverted so he hangs upside-down under the board. */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (event.getEntity().getVehicle() instanceof JetboardEntity jet && jet.isInverted()) {
            // Rotates the event's pose stack 180 degrees about X before the player model is drawn,
            // so the rider renders upside-down.
            event.getPoseStack().mulPose(Axis.XP.rotationDegrees(180f));
        }
    }

    /** Roll the camera upside-down while inverted. */
    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getVehicle() instanceof JetboardEntity jet && jet.isInverted()) {
            event.setRoll(180f);
        }
    }

    // ---- Invert announcement ----

    public static final ResourceLocation OVERLAY_ID =
            ResourceLocation.fromNamespaceAndPath("renribex", "jetboard_invert_tip");

    public static final LayeredDraw.Layer OVERLAY = JetboardRenderHandler::renderOverlay;

    /** Draw the invert tip; the countdown advances once per overlay render. */
    private static void renderOverlay(GuiGraphics gg, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!(mc.player.getVehicle() instanceof JetboardEntity jet)) return;

        boolean inv = jet.isInverted();
        if (inv != lastInverted) {
            lastInverted = inv;
            tipTimer = TIP_DURATION;
            tipText = Component.translatable(inv ? "gui.renribex.invert_on" : "gui.renribex.invert_off");
        }
        // The timer is decremented before drawing, so with 90 the tip shows on exactly 90 renders
        // after a change (timer values 90 down to 1).
        if (tipTimer <= 0) return;
        tipTimer--;

        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        int cx = w / 2;
        int y = h / 2 - 70;
        int textW = mc.font.width(tipText);
        gg.drawString(mc.font, tipText, cx - textW / 2, y, 0xFFFFD700, true);
    }

    @EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
    public static final class LayerRegistration {
        @SubscribeEvent
        public static void onAddLayers(RegisterGuiLayersEvent event) {
            event.registerAbove(VanillaGuiLayers.SUBTITLE_OVERLAY, OVERLAY_ID, OVERLAY);
        }
    }
}
