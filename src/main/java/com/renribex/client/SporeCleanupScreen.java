/*
 * A client-side dialog that offers to remove the spore at one block position for a shown emerald
 * cost. init lays out two stacked buttons above the middle of the screen and records where the
 * bottom dialogue panel starts. render paints a dim overlay and that panel with the title and cost
 * text, then lets the base screen draw the buttons on top. The confirm button sends only the
 * position to the server and closes the dialog, while cancel just closes it. The game keeps
 * running while the dialog is open.
 */
package com.renribex.client;

import com.renribex.network.ModNetwork;
import com.renribex.network.SporeCleanupConfirmPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Spore cleanup dialog: asks whether to pay {@code cost} emeralds to remove the spore at
 * {@code pos}.
 *
 * Buttons: confirm → sends the confirm packet and closes the screen
 *          cancel  → closes the screen
 */
@OnlyIn(Dist.CLIENT)
public class SporeCleanupScreen extends Screen {

    /**
     * The position is the only value sent to the server on confirm.
     */
    private final BlockPos pos;
    /**
     * Used only to fill the confirm label and the body text.
     */
    private final int cost;
    /**
     * Set in init and read by render. It is recomputed on every init, so it follows resizes.
     */
    private int dialogueY;

    public SporeCleanupScreen(BlockPos pos, int cost) {
        super(Component.translatable("screen.renribex.spore_cleanup.title"));
        this.pos = pos;
        this.cost = cost;
    }

    @Override
    public void init() {
        super.init();
        // The panel starts at 72% of the height. On a 240-pixel-high screen that is 172, so the
        // panel covers the bottom 68 pixels.
        dialogueY = (int)(this.height * 0.72f);

        int W   = this.width;
        // Buttons are at most 260 wide and otherwise leave 60 pixels on each side. For a width of
        // 320, bw = min(260, 200) = 200 and bx = 60.
        int bw  = Math.min(260, W - 120);
        int bh  = 36;
        int bx  = (W - bw) / 2;
        // The two buttons sit at by and by + 50 and are 36 tall, leaving a 14-pixel gap. On a
        // 240-high screen they start at y 60 and 110.
        int by  = this.height / 2 - 60;

        addRenderableWidget(new CleanupButton(bx, by, bw, bh,
                Component.translatable("screen.renribex.spore_cleanup.confirm", cost),
                this::confirm));

        // Cancel just closes the screen and sends nothing to the server.
        addRenderableWidget(new CleanupButton(bx, by + 50, bw, bh,
                Component.translatable("screen.renribex.spore_cleanup.cancel"),
                () -> { if (minecraft != null) minecraft.setScreen(null); }));
    }

    private void confirm() {
        // Only the position is sent; the server checks the price itself.
        ModNetwork.sendToServer(new SporeCleanupConfirmPacket(this.pos));
        // Closing with setScreen(null) returns to the game; the null check covers a screen that
        // was never attached to the client.
        if (minecraft != null) minecraft.setScreen(null);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        // Without a font, only the base screen (the buttons) is drawn and the dialogue text is
        // skipped.
        if (font == null) { super.render(g, mx, my, partial); return; }

        int W = this.width, H = this.height;

        // Colours are ARGB. The first fill dims the whole screen lightly, the second fill darkens
        // the panel from dialogueY down, and a 2-pixel tinted line marks the panel's top edge.
        g.fill(0, 0, W, H, 0x55000000);
        g.fill(0, dialogueY, W, H, 0xBF000000);
        g.fill(0, dialogueY, W, dialogueY + 2, 0x66CCAA66);

        // Title and body text are placed at fixed offsets from the panel top, so they move with
        // dialogueY.
        g.drawString(font, this.title, 28, dialogueY + 18, 0xFFD8A0);
        g.drawString(font, Component.translatable("screen.renribex.spore_cleanup.text", cost),
                30, dialogueY + 48, 0xF2E8D5);

        // Called last so the buttons draw over the dialogue box.
        super.render(g, mx, my, partial);
    }

    /* ── Button widget ──────────────────────────────────────────────── */

    private static class CleanupButton extends AbstractWidget {
        /**
         * Run on a left click inside the button. The confirm button passes confirm, and the cancel
         * button passes a close-only lambda.
         */
        private final Runnable action;

        CleanupButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // Hover switches to a more opaque background, a lighter outline and lighter text.
            int bg = isHovered ? 0xCC223344 : 0x99101822;
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            g.renderOutline(getX(), getY(), width, height, isHovered ? 0xFFCCAA66 : 0xFF554433);
            // Subtracting 8 centres text that is about 8 pixels tall; for a height of 36 the text
            // starts 14 pixels down.
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2, isHovered ? 0xFFEEDDBB : 0xE8DCC8);
        }

        @Override public boolean mouseClicked(double mx, double my, int button) {
            // Only a left click inside the bounds runs the action.
            if (button == 0 && isMouseOver(mx, my)) { action.run(); return true; }
            // Returning false lets the screen offer the click to other widgets.
            return false;
        }
        @Override protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narration reads the button's message the same way a standard button does.
            defaultButtonNarrationText(output);
        }
    }
}
