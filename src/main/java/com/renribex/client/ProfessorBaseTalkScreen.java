/*
 * Shows the Professor's question in a bottom dialogue box with five stacked choice buttons above
 * it. Each button sends one packet carrying the NPC's entity id to the server. Choosing the base
 * placement also closes the screen, while the flag, recruit and station choices leave it open.
 * Every choice sets sentAction, which removed() reads when the screen goes away. Only a screen
 * closed before any choice was made sends the packet that ends the dialogue.
 */
package com.renribex.client;

import com.renribex.network.EndProfessorDialoguePacket;
import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorClaimFlagPacket;
import com.renribex.network.ProfessorRecruitRequestPacket;
import com.renribex.network.ProfessorSetBaseSelectPacket;
import com.renribex.network.ProfessorStationRequestPacket;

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
 * RPG-style base dialog: the Professor's question followed by a list of choices.
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorBaseTalkScreen extends Screen {

    private final int entityId;
    /**
     * Top of the dialogue box, fixed at 72% of the screen height in init; both the button layout
     * and render read it.
     */
    private int dialogueY;
    // Tracks whether we already sent a menu-choice action.  If false when the
    // screen closes (Escape, etc.) the dialogue is ended on the server.
    private boolean sentAction = false;

    public ProfessorBaseTalkScreen(int entityId) {
        super(Component.translatable("professor.renribex.name"));
        this.entityId = entityId;
    }

    @Override
    public void init() {
        super.init();
        // Set before rebuildButtons, which positions the button stack from it.
        dialogueY = (int) (this.height * 0.72f);
        rebuildButtons();
    }

    private void rebuildButtons() {
        // init runs again when the window is resized, so the existing widgets are cleared before
        // the five buttons are added back.
        clearWidgets();
        // Buttons are at most 360 wide, and otherwise leave 60 px on each side.
        int bw = Math.min(360, width - 120);
        int bh = 30;
        int gap = 8;
        int bx = (width - bw) / 2;
        // Place buttons above the dialogue box
        int totalH = bh * 5 + gap * 4;
        // The stack is 5 x 30 + 4 x 8 = 182 px tall, and its bottom sits 40 px above the dialogue
        // box. With height 480, dialogueY is 345 and the top is at 123. On short screens the top
        // is clamped to 10, and the stack can then reach into the box.
        int by = Math.max(10, dialogueY - totalH - 40);

        // Row 1: Basic base placement
        addRenderableWidget(new ChoiceButton(bx, by, bw, bh,
                Component.translatable("professor.renribex.base.choose"),
                this::chooseBase));
        // Row 2: Outpost flag claim (flag type 0)
        addRenderableWidget(new ChoiceButton(bx, by + bh + gap, bw, bh,
                Component.translatable("professor.renribex.base.choose_outpost"),
                () -> claimFlag(0)));
        // Row 3: Extended base flag claim (flag type 1)
        addRenderableWidget(new ChoiceButton(bx, by + (bh + gap) * 2, bw, bh,
                Component.translatable("professor.renribex.base.choose_extended"),
                () -> claimFlag(1)));
        // Row 4: Recruit request
        addRenderableWidget(new ChoiceButton(bx, by + (bh + gap) * 3, bw, bh,
                Component.translatable("professor.renribex.base.recruit"),
                this::requestRecruit));
        // Row 5: Station request
        addRenderableWidget(new ChoiceButton(bx, by + (bh + gap) * 4, bw, bh,
                Component.translatable("professor.renribex.base.station"),
                this::requestStation));
    }

    /**
     * The packet is sent without closing the screen. Because sentAction is now set, a later close
     * sends no end packet.
     */
    private void requestRecruit() {
        sentAction = true;
        ModNetwork.sendToServer(new ProfessorRecruitRequestPacket(entityId));
    }

    private void requestStation() {
        sentAction = true;
        ModNetwork.sendToServer(new ProfessorStationRequestPacket(entityId));
    }

    /**
     * This is the only choice that closes the screen. removed() then runs with sentAction true, so
     * no end packet follows the selection packet.
     */
    private void chooseBase() {
        sentAction = true;
        ModNetwork.sendToServer(new ProfessorSetBaseSelectPacket(entityId));
        if (minecraft != null) minecraft.setScreen(null);
    }

    /**
     * flagType 0 comes from the outpost row and 1 from the extended-base row.
     */
    private void claimFlag(int flagType) {
        sentAction = true;
        ModNetwork.sendToServer(new ProfessorClaimFlagPacket(entityId, flagType));
    }

    @Override
    public void removed() {
        super.removed();
        // Closed without selecting a menu option — end the dialogue on the server.
        if (minecraft != null && !sentAction) {
            // Reached on Escape or any other close that happens before a choice; once any button
            // has run, nothing is sent here.
            ModNetwork.sendToServer(new EndProfessorDialoguePacket(entityId));
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Left empty so the default background is not drawn; render paints its own dim overlay.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        if (font == null) { super.render(g, mx, my, partial); return; }

        int W = this.width, H = this.height;

        /* ── Semi-transparent backdrop ──────────────────────────────── */
        g.fill(0, 0, W, H, 0x55000000);

        /* ── Dialogue box ───────────────────────────────────────────── */
        g.fill(0, dialogueY, W, H, 0xBF000000);
        // Draws a two-pixel accent line along the top edge of the dialogue box.
        g.fill(0, dialogueY, W, dialogueY + 2, 0x66CCAA66);

        /* ── Speaker name tab ───────────────────────────────────────── */
        Component name = Component.translatable("professor.renribex.name");
        int nameY = dialogueY + 12;
        // The name tab is the text width plus 16, and the text is inset 8 px from the tab's left
        // edge.
        g.fill(20, nameY, 20 + font.width(name) + 16, nameY + 22, 0xAA1A1A1A);
        g.drawString(font, name, 28, nameY + 6, 0xFFD8A0);

        /* ── Question text ──────────────────────────────────────────── */
        List<FormattedCharSequence> lines =
                font.split(Component.translatable("professor.renribex.base.ask"), W - 60);
        // The question is wrapped to W - 60 so it fits between 30 px margins; each wrapped line
        // advances by the font height plus 4.
        int ty = dialogueY + 48;
        for (var line : lines) {
            g.drawString(font, line, 30, ty, 0xF2E8D5);
            ty += font.lineHeight + 4;
        }

        super.render(g, mx, my, partial);
    }

    /* ── Choice button widget ────────────────────────────────────────── */

    private static class ChoiceButton extends AbstractWidget {
        private final Runnable action;

        ChoiceButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int bg = isHovered ? 0xCC222222 : 0x99111111;
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            int border = isHovered ? 0xFFCCAA66 : 0xFF554433;
            g.renderOutline(getX(), getY(), width, height, border);
            int col = isHovered ? 0xFFEEDDBB : 0xE8DCC8;
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2, col);
        }

        /**
         * A left click inside the bounds runs the choice and consumes the event; any other button,
         * or a click outside, falls through.
         */
        @Override public boolean mouseClicked(double mx, double my, int button) {
            if (button == 0 && isMouseOver(mx, my)) { action.run(); return true; }
            return false;
        }
        @Override protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
