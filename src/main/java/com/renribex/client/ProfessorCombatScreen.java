/*
 * Shows one combat reply from the Professor with a single close button. `init` rolls a line number
 * and places the button. `render` builds the translation key from the packet type and that number
 * on every frame. `removed` tells the server the dialogue is over. Closing through the button sets
 * the screen to null, which calls `removed`, so the end packet goes out the same way as for any
 * other exit.
 */
package com.renribex.client;

import com.renribex.network.EndProfessorDialoguePacket;
import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorCombatOpenPacket;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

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

/**
 * Combat-time reply screen — shows one random beg or mock line from the
 * Professor in the dialogue bar, with a single close button. The dim is
 * light so the world stays visible above the bar.
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorCombatScreen extends Screen {

    /**
     * Keys professor.renribex.combat.beg.1..4 and .mock.1..4 must exist.
     */
    private static final int LINE_COUNT = 4; // lines per type

    private final int entityId;
    private final ProfessorCombatOpenPacket.Type type;
    private int dialogueY;
    /**
     * Holds a 1-based line number so the same line stays up across frames. It is rolled again
     * whenever `init` runs, including on a window resize.
     */
    private int currentLine;

    public ProfessorCombatScreen(int entityId, ProfessorCombatOpenPacket.Type type) {
        super(Component.translatable("professor.renribex.name"));
        this.entityId = entityId;
        this.type = type;
    }

    @Override
    public void init() {
        super.init();
        dialogueY   = (int) (height * 0.72f);
        // `nextInt(4)` yields 0 to 3, and the +1 shifts that to 1 to 4, matching the key suffixes
        // `.1` to `.4`.
        currentLine = ThreadLocalRandom.current().nextInt(LINE_COUNT) + 1;
        // The button is at most 200 wide and narrows on small screens. At width 480, bw is 200 and
        // bx is 140. At width 300, bw is 180 and bx is 60.
        int bw = Math.min(200, width - 120);
        int bh = 32;
        int bx = (width - bw) / 2;
        // The button floats 70 pixels above the top of the bar. At height 240, dialogueY is 172,
        // so by is 172 - 32 - 70 = 70.
        int by = dialogueY - bh - 70;
        addRenderableWidget(new ReplyButton(bx, by, bw, bh,
                Component.translatable("gui.renribex.professor.combat.close"),
                this::closeScreen));
    }

    private void closeScreen() {
        if (minecraft != null) minecraft.setScreen(null);
    }

    @Override
    public void removed() {
        super.removed();
        // There are no handoff flags here, unlike the character screen, so every way of leaving
        // this screen ends the dialogue on the server.
        if (minecraft != null)
            ModNetwork.sendToServer(new EndProfessorDialoguePacket(entityId));
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        if (font == null) { super.render(g, mx, my, partial); return; }
        int W = width, H = height;
        // A light dim covers the whole view, then a darker fill from dialogueY down forms the bar.
        g.fill(0, 0, W, H, 0x55000000);

        g.fill(0, dialogueY, W, H, 0xBF000000);
        g.fill(0, dialogueY, W, dialogueY + 2, 0x66CCAA66);

        Component name = Component.translatable("professor.renribex.name");
        int banW = font.width(name) + 16, banX = 20, banY = dialogueY + 12, banH = 22;
        g.fill(banX, banY, banX + banW, banY + banH, 0xAA1A1A1A);
        g.drawString(font, name, banX + 8, banY + 6, 0xFFD8A0);

        // Any type other than BEG selects a mock line. For example, BEG with currentLine 2 gives
        // `professor.renribex.combat.beg.2`.
        String key = type == ProfessorCombatOpenPacket.Type.BEG
                ? "professor.renribex.combat.beg." + currentLine
                : "professor.renribex.combat.mock." + currentLine;
        Component line = Component.translatable(key);
        // The line is re-wrapped every frame to the screen width minus 60, which leaves a 30-pixel
        // margin on each side.
        List<FormattedCharSequence> wrapped = font.split(line, W - 60);
        int ty = dialogueY + 48;
        for (FormattedCharSequence seq : wrapped) {
            g.drawString(font, seq, 30, ty, 0xF2E8D5);
            ty += font.lineHeight + 4;
        }

        // Widgets are drawn last so the close button sits on top of the dim.
        super.render(g, mx, my, partial);
    }

    private static class ReplyButton extends AbstractWidget {
        private final Runnable action;

        ReplyButton(int x, int y, int w, int h, Component msg, Runnable action) {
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
            // Only the left mouse button (0) triggers the action; other buttons fall through as
            // unhandled.
            if (button == 0 && isMouseOver(mx, my)) { action.run(); return true; }
            return false;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
