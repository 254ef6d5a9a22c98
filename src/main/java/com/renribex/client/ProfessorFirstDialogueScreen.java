/*
 * Walks through four scripted exchanges: render shows the professor's line for the current step,
 * and rebuildButtons places a single answer button above the panel. Each click increments step;
 * the fourth click sends the dialogue-done packet and closes the screen. Any earlier close sends
 * the same packet from removed, guarded by step so a completed dialogue does not report twice. The
 * second answer is filled with the local player's name.
 */
package com.renribex.client;

import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorFirstDialogueDonePacket;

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

/**
 * Basic conversation screen with the professor. One of the fixed answers appears each step; after the last
 * answer is clicked the server is told the dialogue is done.
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorFirstDialogueScreen extends Screen {

    private final int entityId;
    /**
     * Current step from 0 to STEPS; lineFor and answerFor both read it, so they must cover the
     * same four cases.
     */
    private int step = 0;
    private static final int STEPS = 4;

    private int dialogueY;

    public ProfessorFirstDialogueScreen(int entityId) {
        super(Component.translatable("professor.renribex.name"));
        this.entityId = entityId;
    }

    @Override
    public void init() {
        super.init();
        // Panel top at 72 % of the height. Buttons and text are positioned relative to it, so it
        // must be set before rebuildButtons.
        this.dialogueY = (int) (this.height * 0.72f);
        rebuildButtons();
    }

    private void rebuildButtons() {
        // Clearing first leaves exactly one answer button on screen per step.
        this.clearWidgets();
        Component answer = answerFor(step);
        if (answer == null) return;

        // Width is capped at 480 with 60 pixels of margin on each side; at width 400 the button is
        // 280 wide at x 60.
        int bw = Math.min(480, this.width - 120), bh = 32;
        int bx = (this.width - bw) / 2;
        int by = this.dialogueY - bh - 70;
        this.addRenderableWidget(new ChoiceButton(bx, by, bw, bh, answer, this::advance));
    }

    private void advance() {
        // Steps 1 to 3 get a new button; step 4 finishes.
        step++;
        if (step >= STEPS) {
            finish();
        } else {
            rebuildButtons();
        }
    }

    private void finish() {
        // setScreen(null) below triggers removed, where step already equals STEPS, so this is the
        // only done packet on the normal path.
        ModNetwork.sendToServer(new ProfessorFirstDialogueDonePacket(entityId));
        if (this.minecraft != null) this.minecraft.setScreen(null);
    }

    @Override
    public void removed() {
        super.removed();
        // if interrupted before completion, still report the dialogue as done
        if (this.minecraft != null && step < STEPS) {
            ModNetwork.sendToServer(new ProfessorFirstDialogueDonePacket(entityId));
        }
    }

    private Component answerFor(int s) {
        // Read when the button is built; with no client player the name argument is a question
        // mark.
        String name = (this.minecraft != null && this.minecraft.player != null)
                ? this.minecraft.player.getName().getString() : "?";
        return switch (s) {
            case 0 -> Component.translatable("professor.renribex.first.a1");
            // Only this answer takes an argument, the player name passed to the translation.
            case 1 -> Component.translatable("professor.renribex.first.a2", name);
            case 2 -> Component.translatable("professor.renribex.first.a3");
            case 3 -> Component.translatable("professor.renribex.first.a4");
            default -> null;
        };
    }

    private Component lineFor(int s) {
        return switch (s) {
            case 0 -> Component.translatable("professor.renribex.first.q1");
            case 1 -> Component.translatable("professor.renribex.first.q2");
            case 2 -> Component.translatable("professor.renribex.first.q3");
            case 3 -> Component.translatable("professor.renribex.first.q4");
            default -> Component.empty();
        };
    }

    @Override
    public boolean isPauseScreen() { return false; } // world continues

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // pass the world through lightly
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        if (font == null) { super.render(g, mx, my, partial); return; }
        int W = this.width, H = this.height;

        // Background layering: a faint full-screen tint, a darker panel below dialogueY, then a
        // 2-pixel gold line on the panel's top edge.
        g.fill(0, 0, W, H, 0x55000000);
        g.fill(0, dialogueY, W, H, 0xBF000000);
        g.fill(0, dialogueY, W, dialogueY + 2, 0x66CCAA66);

        Component name = Component.translatable("professor.renribex.name");
        int nameY = dialogueY + 12;
        // The plate spans x 20 to 36 plus the name width, giving 8 pixels of padding around text
        // drawn at x 28, 6 pixels below the plate's top.
        g.fill(20, nameY, 20 + font.width(name) + 16, nameY + 22, 0xAA1A1A1A);
        g.drawString(font, name, 28, nameY + 6, 0xFFD8A0);

        Component line = lineFor(step);
        // Wraps to the width minus 60 so text at x 30 keeps equal side margins; each row moves
        // down 13 pixels.
        List<FormattedCharSequence> wrapped = font.split(line, W - 60);
        int ty = dialogueY + 48;
        for (FormattedCharSequence l : wrapped) {
            g.drawString(font, l, 30, ty, 0xF2E8D5);
            ty += 9 + 4;
        }

        // widgets (choice buttons) last
        super.render(g, mx, my, partial);
    }

    /** Stylized visible choice button, drawn manually above the dialogue box. */
    private static class ChoiceButton extends AbstractWidget {
        private final Runnable action;

        ChoiceButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int bg = isHovered ? 0xCC222222 : 0x99111111;   // dark gray hover, near-black rest
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            int border = isHovered ? 0xFFCCAA66 : 0xFF554433;
            g.renderOutline(getX(), getY(), width, height, border);
            int col = isHovered ? 0xFFEEDDBB : 0xE8DCC8;
            // The vertical text position (height - 8) / 2 centres the 8-pixel glyphs; for height
            // 32 the text starts 12 pixels down.
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2, col);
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
