package com.renribex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Renders the invasion-bar deco as its own layer, placed just below the
 * boss bar layer. Drawn only while refreshed via {@link #setActive(boolean)}
 * within the timeout.
 *
 * Layout: 256x40 sprite centered at top of screen.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public class InvasionHudOverlay {

    private static boolean active = false;
    private static long lastUpdate = 0L;

    private static final ResourceLocation DECO_TEX =
            ResourceLocation.fromNamespaceAndPath("renribex",
                    "textures/gui/invasion_bar_deco.png");

    private static final int DECO_W = 256;
    private static final int DECO_H = 40;

    // Offset of the bar's centre line below the sprite's draw position.
    @SuppressWarnings("unused")
    private static final int BAR_CENTER_Y = 18;

    /**
     * Each call restamps lastUpdate, even when turning the bar off. Callers must keep calling this
     * more often than TIMEOUT_MS to keep the bar visible.
     */
    public static void setActive(boolean on) {
        active = on;
        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Three seconds after the last setActive call the deco stops drawing, even if active is still
     * true.
     */
    private static final long TIMEOUT_MS = 3000L;

    public static final ResourceLocation OVERLAY_ID = ResourceLocation.fromNamespaceAndPath(
            "renribex", "invasion_bar_deco_overlay");

    public static final LayeredDraw.Layer OVERLAY = InvasionHudOverlay::renderOverlay;

    @SubscribeEvent
    public static void onAddLayers(RegisterGuiLayersEvent event) {
        // Register our layer just below the boss bar layer.
        event.registerBelow(VanillaGuiLayers.BOSS_OVERLAY, OVERLAY_ID, OVERLAY);
    }

    private static void renderOverlay(GuiGraphics gui, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // With no world or player there is no HUD to decorate, for example on the title screen.
        if (mc.level == null || mc.player == null) return;
        if (!active) return;

        // Stop drawing if not refreshed within the timeout
        if (System.currentTimeMillis() - lastUpdate > TIMEOUT_MS) return;

        int sw = mc.getWindow().getGuiScaledWidth();

        // Centres the sprite using integer division. A 427-wide scaled screen gives 213 - 128 =
        // 85.
        int drawX = sw / 2 - DECO_W / 2;
        // Drawn 2 px above the screen top, so the sprite's top two rows fall off-screen.
        int drawY = -2;

        // Blending is enabled so the texture's alpha shows. It is disabled afterwards so the state
        // does not carry into later layers.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Draws the whole 256x40 texture at 1:1. The UV math assumes the PNG has exactly these
        // dimensions.
        gui.blit(DECO_TEX, drawX, drawY, 0f, 0f, DECO_W, DECO_H, DECO_W, DECO_H);
        RenderSystem.disableBlend();
    }
}
