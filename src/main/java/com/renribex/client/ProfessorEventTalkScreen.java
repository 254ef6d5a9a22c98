/*
 * Shows one line of event dialogue from the professor with a column of reply buttons, one per
 * choice key. Clicking a reply sends the event and the chosen index to the server, then closes the
 * screen. Closing by any route triggers removed, which sends the end-of-dialogue packet for the
 * same entity, so a click yields the choice packet followed by the end packet. init computes the
 * layout positions from the screen size, and render reads them.
 */
package com.renribex.client;

import com.renribex.entity.ProfessorTalkEvent;
import com.renribex.network.EndProfessorDialoguePacket;
import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorEventChoicePacket;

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

@OnlyIn(Dist.CLIENT)
public class ProfessorEventTalkScreen extends Screen {

    /**
     * Network id of the professor entity; every packet this screen sends carries it.
     */
    private final int entityId;
    private final ProfessorTalkEvent event;
    private final String lineKey;
    private final String[] choiceKeys;
    private int dialogueY;

    /**
     * Null arguments fall back to the greeting event, its first line and its two choices. An empty
     * choice array also takes the default choices, so at least one button always exists.
     */
    public ProfessorEventTalkScreen(int entityId, ProfessorTalkEvent event, String lineKey, String[] choiceKeys) {
        super(Component.translatable("professor.renribex.name"));
        this.entityId = entityId;
        this.event = event != null ? event : ProfessorTalkEvent.GREET;
        this.lineKey = lineKey != null ? lineKey : "professor.event.greet.line.1";
        this.choiceKeys = choiceKeys != null && choiceKeys.length > 0
                ? choiceKeys
                : new String[]{"professor.event.greet.choice.0", "professor.event.greet.choice.1"};
    }

    @Override
    public void init() {
        super.init();
        // Top of the dialogue panel at 72 % of the height, e.g. 172 for a 240-pixel-high screen.
        this.dialogueY = (int) (this.height * 0.72f);
        // Buttons are at most 300 wide with at least 60 pixels of margin per side. At width 400
        // each is 280 wide starting at x 60, stacked from 30 % of the height every 36 pixels.
        int W = this.width, bw = Math.min(300, W - 120), bh = 30;
        int bx = (W - bw) / 2;
        int by = (int) (this.height * 0.3f);
        for (int i = 0; i < choiceKeys.length; i++) {
            // Copied into an effectively final local so each lambda captures its own index.
            int choice = i;
            this.addRenderableWidget(new ReplyButton(
                    bx, by + i * (bh + 6), bw, bh,
                    Component.translatable(choiceKeys[i]),
                    () -> choose(choice)));
        }
    }

    private void choose(int choice) {
        if (this.minecraft != null) {
            // The index sent is the position in choiceKeys, so the server must read choices in the
            // same order.
            ModNetwork.sendToServer(new ProfessorEventChoicePacket(entityId, event, choice));
            this.minecraft.setScreen(null);
        }
    }

    @Override
    public void removed() {
        super.removed();
        if (this.minecraft != null) {
            ModNetwork.sendToServer(new EndProfessorDialoguePacket(entityId));
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty so the default screen background is not drawn; render paints its own translucent
     * tint over the running world.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        if (font == null) {
            super.render(g, mx, my, partial);
            return;
        }
        int W = this.width, H = this.height;

        g.fill(0, 0, W, H, 0x55000000);
        g.fill(0, dialogueY, W, H, 0xBF000000);
        g.fill(0, dialogueY, W, dialogueY + 2, 0x66CCAA66);

        Component name = Component.translatable("professor.renribex.name");
        int nameY = dialogueY + 12;
        g.fill(20, nameY, 20 + font.width(name) + 16, nameY + 22, 0xAA1A1A1A);
        g.drawString(font, name, 28, nameY + 6, 0xFFD8A0);

        Component line = Component.translatable(lineKey);
        // Text wraps to the width minus 60 and starts at x 30, leaving 30 pixels on each side.
        // Each wrapped row moves down 13 pixels, the 9-pixel font height plus 4.
        List<FormattedCharSequence> wrapped = font.split(line, W - 60);
        int ty = dialogueY + 48;
        for (FormattedCharSequence l : wrapped) {
            g.drawString(font, l, 30, ty, 0xF2E8D5);
            ty += 9 + 4;
        }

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
            // Only a left click (button 0) inside the bounds runs the action and consumes the
            // event; other clicks fall through.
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
