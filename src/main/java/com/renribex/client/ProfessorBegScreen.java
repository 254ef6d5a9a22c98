/*
 * Shows a one-line plea from the Professor in a bottom dialogue box with two buttons. One sends a
 * feed packet for the NPC's entity id and then closes the screen; the other only closes it. The
 * line is picked once, on first render, from the professor's current hunger read off the
 * client-side entity. It is then kept in begLineKey, so it does not change between frames.
 */
package com.renribex.client;

import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorBegFeedPacket;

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
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Beg dialog — the line tier depends on hunger level:
 *
 *  Hungry (hunger < 30)
 *  Peckish (otherwise)
 *
 * Buttons: feed → sends the feed packet and closes the screen
 *          later → closes the screen
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorBegScreen extends Screen {

    private final int entityId;
    /**
     * Top of the dialogue box, set to 72% of the screen height in init.
     */
    private int dialogueY;

    /** Key of the random beg line selected on first render. */
    private String begLineKey = null;

    /** True once the player has sent the feed packet. */
    private boolean sentFeed = false;

    public ProfessorBegScreen(int entityId) {
        super(Component.translatable("professor.renribex.beg.title"));
        this.entityId = entityId;
    }

    /**
     * Looks up the NPC in the client level by id. Returns null when there is no level, when the
     * entity is not loaded, or when it is a different type.
     */
    private SmilingProfessorEntity getEntity() {
        if (minecraft == null || minecraft.level == null) return null;
        Entity e = minecraft.level.getEntity(entityId);
        return e instanceof SmilingProfessorEntity p ? p : null;
    }

    /** Choose a beg line tier based on current hunger (chosen once, on first render). */
    private Component begLine() {
        if (begLineKey == null) {
            SmilingProfessorEntity prof = getEntity();
            // A missing entity counts as hunger 0, which selects the hungry tier.
            float hun = prof != null ? prof.getHunger() : 0f;
            // Hunger below 30 is hungry and 30 or above is peckish. For example, hunger 12.5 with
            // a roll of 1 from nextInt(3) gives the key professor.renribex.beg.hungry.2.
            String tier = hun < 30f ? "hungry" : "peckish";
            // There are 3 variants (1, 2, 3) — pick one at random each open
            begLineKey = "professor.renribex.beg." + tier
                    + "." + (ThreadLocalRandom.current().nextInt(3) + 1);
        }
        // Later renders reuse the cached key, so the line stays the same for the life of this
        // screen instance.
        return Component.translatable(begLineKey);
    }

    @Override
    public void init() {
        super.init();
        dialogueY = (int)(this.height * 0.72f);

        int W   = this.width;
        // Both buttons are centred and at most 260 wide. The second starts 50 px below the first,
        // leaving a 14 px gap under the 36 px feed button.
        int bw  = Math.min(260, W - 120);
        int bh  = 36;
        int bx  = (W - bw) / 2;
        // The buttons sit around the middle of the screen, independent of dialogueY.
        int by  = this.height / 2 - 60;

        addRenderableWidget(new BegButton(bx, by, bw, bh,
                Component.translatable("professor.renribex.beg.feed"),
                this::giveFood));

        // Closing this way sends no packet.
        addRenderableWidget(new BegButton(bx, by + 50, bw, bh,
                Component.translatable("professor.renribex.beg.later"),
                () -> { if (minecraft != null) minecraft.setScreen(null); }));
    }

    private void giveFood() {
        // The packet is sent before the screen closes.
        sentFeed = true;
        ModNetwork.sendToServer(new ProfessorBegFeedPacket(this.entityId));
        if (minecraft != null) minecraft.setScreen(null);
    }

    @Override
    public void removed() {
        // Only the base behaviour runs here; unlike the base-talk dialog, closing this screen
        // sends nothing to the server.
        super.removed();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Left empty so render's own overlay takes the place of the default background.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    // Wrapped beg line from the last render
    private List<FormattedCharSequence> wrapped = List.of();

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        if (font == null) { super.render(g, mx, my, partial); return; }

        int W = this.width, H = this.height;

        g.fill(0, 0, W, H, 0x55000000);
        g.fill(0, dialogueY, W, H, 0xBF000000);
        g.fill(0, dialogueY, W, dialogueY + 2, 0x66CCAA66);

        Component name = Component.translatable("professor.renribex.name");
        int nameY = dialogueY + 12;
        g.fill(20, nameY, 20 + font.width(name) + 16, nameY + 22, 0xAA1A1A1A);
        g.drawString(font, name, 28, nameY + 6, 0xFFD8A0);

        Component line = begLine();
        // Re-wrapped every frame to the current width minus 60, and the result is stored in
        // wrapped.
        wrapped = font.split(line, W - 60);
        int ty = dialogueY + 48;
        for (var l : wrapped) { g.drawString(font, l, 30, ty, 0xF2E8D5); ty += font.lineHeight + 4; }

        // Drawn after the dialogue text and before super.render, so the buttons paint over it
        // where they overlap.
        com.renribex.client.ProfessorEscHint.draw(g, font, W);

        super.render(g, mx, my, partial);
    }

    /* ── Button widget ──────────────────────────────────────────────── */

    private static class BegButton extends AbstractWidget {
        private final Runnable action;

        BegButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int bg = isHovered ? 0xCC223344 : 0x99101822;
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            g.renderOutline(getX(), getY(), width, height, isHovered ? 0xFFCCAA66 : 0xFF554433);
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2, isHovered ? 0xFFEEDDBB : 0xE8DCC8);
        }

        /**
         * Only a left click inside the button runs its action and consumes the event.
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
