/*
 * Shows the professor's reply to a feeding attempt above a single close button. The type value
 * picks the layout: 0 shows the fixed no-food message without a name plate, and any other value
 * shows the name plate and the translation of key. Closing by the button or by Escape goes through
 * removed, which sends the end-of-dialogue packet for the entity.
 */
package com.renribex.client;

import com.renribex.network.EndProfessorDialoguePacket;
import com.renribex.network.ModNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Closable response after professor feeding. It does not pause the game and stays open until Escape or
 *  the close button. */
@OnlyIn(Dist.CLIENT)
public class ProfessorFeedResultScreen extends Screen {
    private final int entityId;
    private final int type;
    /**
     * Translation key of the reply line; read only when type is not 0.
     */
    private final String key;

    private int dialogueY;

    public ProfessorFeedResultScreen(int entityId, int type, String key) {
        super(Component.translatable("professor.renribex.name"));
        this.entityId = entityId;
        this.type = type;
        this.key = key;
    }

    @Override
    public void init() {
        super.init();
        this.dialogueY = (int) (this.height * 0.72f);
        // At most 200 wide and centred. At width 400 the button spans x 100 to 300 and sits 70
        // pixels plus its own height of 32 above the panel.
        int bw = Math.min(200, this.width - 120), bh = 32;
        int bx = (this.width - bw) / 2;
        int by = this.dialogueY - bh - 70;
        this.addRenderableWidget(new CloseButton(bx, by, bw, bh,
                Component.translatable("gui.renribex.professor.combat.close"), this::closeScreen));
    }

    /**
     * Only clears the screen; the end packet is sent by removed, which setScreen(null) triggers.
     */
    private void closeScreen() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(null);
        }
    }

    @Override
    public void removed() {
        super.removed();
        // Runs on every close route, so the server is told the dialogue ended whichever way the
        // screen closed.
        if (this.minecraft != null) {
            ModNetwork.sendToServer(new EndProfessorDialoguePacket(entityId));
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Empty so the default background is skipped and the world stays visible under render's own
     * tint.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        if (font == null) { super.render(g, mx, my, partial); return; }
        int W = this.width, H = this.height;

        g.fill(0, 0, W, H, 0x55000000);
        g.fill(0, dialogueY, W, H, 0xBF000000);
        g.fill(0, dialogueY, W, dialogueY + 2, 0x66CCAA66);
        // Drawn before the type branch so both layouts show the Escape hint.
        ProfessorEscHint.draw(g, font, W);

        // With no name plate above it, the no-food text starts 24 pixels into the panel instead of
        // 48. This branch returns early after drawing the widgets.
        if (type == 0) {
            Component line = Component.translatable("professor.renribex.feed.nofood");
            List<FormattedCharSequence> wrapped = font.split(line, W - 60);
            int ty = dialogueY + 24;
            for (FormattedCharSequence l : wrapped) {
                g.drawString(font, l, 30, ty, 0xF2E8D5);
                ty += 9 + 4;
            }
            super.render(g, mx, my, partial);
            return;
        }

        Component name = Component.translatable("professor.renribex.name");
        int nameY = dialogueY + 12;
        g.fill(20, nameY, 20 + font.width(name) + 16, nameY + 22, 0xAA1A1A1A);
        g.drawString(font, name, 28, nameY + 6, 0xFFD8A0);

        Component line = Component.translatable(key);
        List<FormattedCharSequence> wrapped = font.split(line, W - 60);
        // Rows start 48 pixels into the panel, below the 22-pixel name plate at offset 12, and
        // step 13 pixels each.
        int ty = dialogueY + 48;
        for (FormattedCharSequence l : wrapped) {
            g.drawString(font, l, 30, ty, 0xF2E8D5);
            ty += 9 + 4;
        }

        // Widgets are drawn last so the close button appears over the panels.
        super.render(g, mx, my, partial);
    }

    private static class CloseButton extends AbstractWidget {
        private final Runnable action;

        CloseButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int bg = isHovered ? 0xCC222222 : 0x99111111;
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            g.renderOutline(getX(), getY(), width, height, isHovered ? 0xFFCCAA66 : 0xFF554433);
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2,
                    isHovered ? 0xFFEEDDBB : 0xE8DCC8);
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            if (button == 0 && this.isMouseOver(mx, my)) {
                action.run();
                return true;
            }
            return false;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) {
            this.defaultButtonNarrationText(out);
        }
    }
}
