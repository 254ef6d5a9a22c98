/*
 * Shows the quartermaster's war-event panel: eight buttons in a two-column grid, drawn over a
 * translucent fill with a title and a hint line. A left click sends a QuartermasterEventPacket
 * with the entity id and the button's index into EVENTS, then closes the screen. The game keeps
 * running while the panel is open.
 */
package com.renribex.client;

import com.renribex.network.ModNetwork;
import com.renribex.network.QuartermasterEventPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * War-event panel for the quartermaster.
 * Each button sends a QuartermasterEventPacket with the chosen event index
 * to the server and closes the screen.
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorQuartermasterScreen extends Screen {

    /**
     * Network id of the quartermaster that opened this screen. Every packet sent from here carries
     * it.
     */
    private final int entityId;

    /**
     * The array index is the event id sent to the server, so reordering changes which event each
     * button triggers. Each name also forms the translation key
     * gui.renribex.quartermaster.<name>.
     */
    private static final String[] EVENTS = new String[]{
            "reinforce", "supply", "rally", "meet",
            "gather", "feed", "iron", "report"
    };

    public ProfessorQuartermasterScreen(int entityId) {
        super(Component.translatable("gui.renribex.quartermaster.title"));
        this.entityId = entityId;
    }

    @Override
    public void init() {
        super.init();
        // Removes widgets from any earlier init, so running init again does not stack a second set
        // of buttons.
        clearWidgets();

        int W = this.width;
        // Grid width is capped at 380 and keeps a 40-pixel margin on each side of narrow screens.
        // At width 480: bw = 380, btnW = (380 - 10) / 2 = 185 and bx = 50, so the columns start at
        // x 50 and 245.
        int bw = Math.min(380, W - 80);
        int bh = 32;
        int cols = 2;
        int gap = 10;
        int btnW = (bw - gap) / cols;
        int bx = (W - bw) / 2;
        // The grid top sits at 28% of the screen height. Eight events in two columns make four
        // rows spaced 42 pixels apart.
        int by = (int) (this.height * 0.28f);

        for (int i = 0; i < EVENTS.length; i++) {
            int row = i / cols;
            int col = i % cols;
            int x = bx + col * (btnW + gap);
            int y = by + row * (bh + gap);
            // The lambda needs an effectively final copy of the loop index, and that copy becomes
            // the event id in the packet.
            final int idx = i;
            addRenderableWidget(new EventButton(x, y, btnW, bh,
                    Component.translatable("gui.renribex.quartermaster." + EVENTS[i]),
                    () -> ModNetwork.sendToServer(new QuartermasterEventPacket(entityId, idx))));
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No vanilla blur overlay.
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        // If there is no font, only the widgets are drawn, without the title or hint.
        if (font == null) {
            super.render(g, mx, my, partial);
            return;
        }
        int W = this.width;
        int H = this.height;

        // Very light dim so the page reads above the world.
        g.fill(0, 0, W, H, 0x55000000);

        // Header
        Component title = this.title;
        int tx = (W - font.width(title)) / 2;
        g.drawString(font, title, tx, (int) (H * 0.16f), 0xFFEEDDBB);

        // Hint line under the title
        Component hint = Component.translatable("gui.renribex.quartermaster.hint");
        int hx = (W - font.width(hint)) / 2;
        g.drawString(font, hint, hx, (int) (H * 0.72f), 0xCCB8A0);

        // Called last so the buttons are painted over the dim fill and the text.
        super.render(g, mx, my, partial);
    }

    private static class EventButton extends AbstractWidget {
        private final Runnable action;
        EventButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }
        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int bg = isHovered ? 0xCC223344 : 0x99101822;
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            g.renderOutline(getX(), getY(), width, height, isHovered ? 0xFFCCAA66 : 0xFF554433);
            // The text y position assumes an 8-pixel line. On the 32-pixel buttons, that puts the
            // text 12 pixels below the top.
            g.drawCenteredString(Minecraft.getInstance().font,
                    getMessage(),
                    getX() + width / 2,
                    getY() + (height - 8) / 2,
                    isHovered ? 0xFFEEDDBB : 0xE8DCC8);
        }
        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            if (button == 0 && isMouseOver(mx, my)) {
                action.run();
                // The action has already sent the packet when the screen closes. Returning true
                // marks the click as handled, while other mouse buttons return false.
                Minecraft.getInstance().setScreen(null);
                return true;
            }
            return false;
        }
        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
    }
}
