/*
 * Shows a dismissable taunt from the Professor without pausing the game. init looks up the entity
 * by its id on the client level, picks the low or high line family from the smaller of affection
 * and trust, and rolls a line number; render then draws a dim backdrop, the bottom panel, a name
 * tag and the wrapped line before the single button. Closing the screen, by the button or
 * otherwise, reaches removed, which sends the end-dialogue packet to the server.
 */
package com.renribex.client;

import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.network.EndProfessorDialoguePacket;
import com.renribex.network.ModNetwork;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Short taunt popup — one of {@link #TAUNT_COUNT} random lines, using the
 * low variant when the Professor's affection or trust is below
 * {@link #LOW_STAT}. One button ("ok") to dismiss.
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorTauntScreen extends Screen {

    /**
     * idx runs from 1 to TAUNT_COUNT inclusive, so each family needs keys .1 through .10
     * translated or the raw key is shown.
     */
    private static final int TAUNT_COUNT = 10;
    /**
     * Compared against min(affection, trust): affection 80 with trust 20 gives 20 < 25, so the low
     * family is used.
     */
    private static final float LOW_STAT = 25f;

    private final int entityId;

    /**
     * Top edge of the bottom panel; init computes it from the current height, and because init
     * also rerolls low and idx, a fresh init can change the line.
     */
    private int dialogueY;
    private boolean low;
    private int idx;

    public ProfessorTauntScreen(int entityId) {
        super(Component.translatable("professor.renribex.name"));
        this.entityId = entityId;
    }

    /**
     * Returns null when the screen has no client or level yet, or the id no longer resolves to a
     * Professor.
     */
    private SmilingProfessorEntity getEntity() {
        if (minecraft == null || minecraft.level == null) return null;
        Entity e = minecraft.level.getEntity(entityId);
        return e instanceof SmilingProfessorEntity p ? p : null;
    }

    @Override
    public void init() {
        super.init();
        dialogueY = (int) (this.height * 0.72f);

        SmilingProfessorEntity prof = getEntity();
        // A missing entity reads 0 for both stats, which falls below LOW_STAT and picks the low
        // family.
        float aff = prof != null ? prof.getAffection() : 0f;
        float trs = prof != null ? prof.getTrust() : 0f;
        low = Math.min(aff, trs) < LOW_STAT;
        // nextInt(10) yields 0..9; adding 1 gives the 1..10 key suffixes.
        idx = ThreadLocalRandom.current().nextInt(TAUNT_COUNT) + 1;

        // Capped at 320 but leaving 60 pixels per side on narrow screens: at width 400 it is 280,
        // placed at x = 60.
        int bw = Math.min(320, this.width - 120);
        int bh = 32;
        int bx = (this.width - bw) / 2;
        // Sits 70 pixels above the panel: at height 240, dialogueY is 172 and the button top is
        // 172 - 32 - 70 = 70.
        int by = dialogueY - bh - 70;

        this.addRenderableWidget(new ReplyButton(bx, by, bw, bh,
                Component.translatable("professor.renribex.taunt.ok"),
                () -> {
                    // setScreen(null) closes the screen, which in turn runs removed and sends the
                    // end-dialogue packet.
                    if (this.minecraft != null) this.minecraft.setScreen(null);
                }));
    }

    @Override
    public void removed() {
        super.removed();
        if (this.minecraft != null) {
            ModNetwork.sendToServer(new EndProfessorDialoguePacket(entityId));
        }
    }

    @Override public boolean isPauseScreen() { return false; }

    /**
     * The panel fills in render draw this screen's own backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        if (font == null) { super.render(g, mouseX, mouseY, partial); return; }

        int W = this.width;
        int H = this.height;

        // Order matters: full-screen dim first, then the darker panel from dialogueY down, then a
        // 2-pixel accent line on its top edge.
        g.fill(0, 0, W, H, 0x55000000);
        g.fill(0, dialogueY, W, H, 0xBF000000);
        g.fill(0, dialogueY, W, dialogueY + 2, 0x66CCAA66);

        Component name = Component.translatable("professor.renribex.name");
        int nameY = dialogueY + 12;
        int namePad = 8;
        int nameW = font.width(name) + namePad * 2;
        g.fill(20, nameY, 20 + nameW, nameY + 22, 0xAA1A1A1A);
        g.drawString(font, name, 20 + namePad, nameY + 6, 0xFFD8A0);

        Component line = Component.translatable(
                (low ? "professor.renribex.taunt.low." : "professor.renribex.taunt.high.") + idx);
        // Wraps to the width minus 60; each row steps down by lineHeight plus 4 pixels.
        java.util.List<FormattedCharSequence> wrapped = font.split(line, W - 60);
        int ty = dialogueY + 48;
        for (FormattedCharSequence ln : wrapped) {
            g.drawString(font, ln, 30, ty, 0xF2E8D5);
            ty += font.lineHeight + 4;
        }

        // Drawn last so the button sits above every fill.
        super.render(g, mouseX, mouseY, partial);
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
        @Override public boolean mouseClicked(double mx, double my, int button) {
            // Only the left button inside the bounds runs the action; returning true consumes the
            // click.
            if (button == 0 && isMouseOver(mx, my)) { action.run(); return true; }
            return false;
        }
        @Override protected void updateWidgetNarration(NarrationElementOutput out) {
            defaultButtonNarrationText(out);
        }
    }
}
