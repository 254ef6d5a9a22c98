package com.renribex.client;

import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.network.EndProfessorDialoguePacket;
import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorFeedPacket;
import com.renribex.network.ProfessorTravelRequestPacket;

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
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The Professor's character screen.
 *
 * <p>Three zones: <b>SKILL</b> / <b>ARTIFACT</b> buttons top-left, a <b>status</b>
 * panel top-right (affection, trust, hunger) with the travel and feed buttons
 * beneath it, and a <b>dialogue bar</b> at the bottom showing the name banner,
 * one reply line ({@link #currentLine}) and a row of buttons. Once affection
 * reaches 25 that row is BASE / TALK / MODEL / SCALE; below that it is
 * BASE / ASK TRACK / TALK / MODEL / SCALE, and BASE only prints a hint.
 *
 * <p>{@link #openingScale}, {@link #openingSub} and {@link #openingModel} keep
 * {@link #removed()} from ending the dialogue when handing off to a sub-screen.
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorCharacterScreen extends Screen {

    /**
     * Status panel box, anchored to the right edge. renderStatusPanel and addTravelButtons both
     * derive x from width - STATUS_W - STATUS_X, so the buttons line up under the panel.
     */
    private static final int STATUS_W = 216;
    private static final int STATUS_H = 104;
    private static final int STATUS_X = 14;
    private static final int STATUS_Y = 14;

    /**
     * Track replies per affection tier. Keys professor.renribex.track.low.1..4 and .high.1..4
     * must all exist.
     */
    private static final int REPLY_COUNT = 4;

    private final int entityId;

    private int dialogueY;

    /**
     * replyIndex 0 shows the default line, and 1..REPLY_COUNT show a track reply. replyLow picks
     * the tier and is fixed when ASK TRACK is clicked.
     */
    private boolean replyLow = false;
    private int     replyIndex = 0;
    private List<FormattedCharSequence> wrapped;

    /** Set before opening the scale sub-screen so removed() doesn't fire the dialogue-end packet. */
    private boolean openingScale = false;

    /** Set before opening any sub-screen so removed() doesn't fire the dialogue-end packet. */
    private boolean openingSub = false;

    /** Set before opening the model picker so removed() doesn't fire the dialogue-end packet. */
    private boolean openingModel = false;

    public ProfessorCharacterScreen(int entityId) {
        super(Component.translatable("professor.renribex.name"));
        this.entityId = entityId;
    }

    /**
     * Looked up by id on every call. Returns null when there is no level or the id isn't a
     * SmilingProfessorEntity, and callers then fall back to defaults.
     */
    private SmilingProfessorEntity getEntity() {
        if (minecraft == null || minecraft.level == null) return null;
        var e = minecraft.level.getEntity(entityId);
        return (e instanceof SmilingProfessorEntity p) ? p : null;
    }

    @Override
    public void init() {
        super.init();
        // The dialogue bar covers the bottom 28%; e.g. height 240 gives dialogueY 172.
        dialogueY   = (int) (height * 0.72f);
        // init also runs on resize, so a resize puts the reply line back to the default.
        replyIndex  = 0;
        rebuildButtons();
    }

    private void rebuildButtons() {
        // init can run again on the same screen, so old widgets are cleared first. The affection
        // gate below is read only here, when the row is built.
        clearWidgets();

        // SKILL / ARTIFACT — top-left.
        int btnY = STATUS_Y;
        addRenderableWidget(new SmallButton(STATUS_X, btnY, 96, 16,
                Component.translatable("gui.renribex.professor.skill"), () -> {
                    if (minecraft != null) { openingSub = true; minecraft.setScreen(new ProfessorSkillScreen(entityId)); }
                }));
        addRenderableWidget(new SmallButton(STATUS_X + 96 + 8, btnY, 96, 16,
                Component.translatable("gui.renribex.professor.artifact"), () -> {
                    if (minecraft != null) { openingSub = true; minecraft.setScreen(new ProfessorArtifactScreen(entityId)); }
                }));

        // Travel row + feed — right column, under the status panel.
        addTravelButtons();

        // Dialogue-bar row, laid out right to left starting from SCALE.
        int W = width;
        int bh = 16;
        // The button row sits 16 px below the bar's top edge, level with the name banner but to
        // its right.
        int by = dialogueY + 16;
        int talkW = 110;
        int askW = 116;
        int scaleW = 76;
        int gap = 8;
        // Laid out right to left from a 24 px right margin. Width 480 gives SCALE 380, MODEL 296,
        // and on the high path TALK 178 and BASE 50. The low-affection row spans 520 px plus that
        // margin.
        int scaleX = W - 24 - scaleW;
        SmilingProfessorEntity prof = getEntity();
        // Same 25 threshold as onBaseTalkClicked and askTrack. A missing entity counts as below
        // it.
        boolean farewell = prof != null && prof.getAffection() >= 25f;
        int modelW = 76;
        int modelX = scaleX - gap - modelW;

        if (farewell) {
            // High affection: BASE / TALK / MODEL / SCALE, no ASK TRACK.
            int talkX = modelX - gap - talkW;
            int baseW = 120;
            int baseX = talkX - gap - baseW;
            addBaseTalkButton(baseX, by, baseW, bh);
            addRenderableWidget(new SmallButton(talkX, by, talkW, bh,
                    Component.translatable("gui.renribex.professor.talk"), () -> {
                        if (minecraft != null) { openingSub = true; minecraft.setScreen(new ProfessorTalkOptionsScreen(entityId)); }
                    }));
            addModelButton(modelX, by, modelW, bh);
            addRenderableWidget(new SmallButton(scaleX, by, scaleW, bh,
                    Component.translatable("gui.renribex.professor.scale"), () -> {
                        if (minecraft != null) { openingScale = true; minecraft.setScreen(new ProfessorScaleScreen(entityId)); }
                    }));
            return;
        }

        // TALK is 10 px narrower here to make room for ASK TRACK.
        int talkW2 = 100;
        int talkX2 = modelX - gap - talkW2;
        addRenderableWidget(new SmallButton(talkX2, by, talkW2, bh,
                Component.translatable("gui.renribex.professor.talk"), () -> {
                    if (minecraft != null) { openingSub = true; minecraft.setScreen(new ProfessorTalkOptionsScreen(entityId)); }
                }));

        // ASK TRACK — picks a random track-names reply for the dialogue bar.
        int askX = talkX2 - gap - askW;
        addRenderableWidget(new SmallButton(askX, by, askW, bh,
                Component.translatable("professor.renribex.ask_track"), this::askTrack));

        // BASE — below the affection gate it only prints a hint to chat.
        int baseW2 = 120;
        addBaseTalkButton(askX - gap - baseW2, by, baseW2, bh);

        addModelButton(modelX, by, modelW, bh);

        // SCALE — rightmost.
        addRenderableWidget(new SmallButton(scaleX, by, scaleW, bh,
                Component.translatable("gui.renribex.professor.scale"), () -> {
                    if (minecraft != null) { openingScale = true; minecraft.setScreen(new ProfessorScaleScreen(entityId)); }
                }));
    }

    /** BASE button — opens the base conversation once affection &#8805; 25. */
    private void addBaseTalkButton(int x, int y, int w, int h) {
        addRenderableWidget(new SmallButton(x, y, w, h,
                Component.translatable("gui.renribex.professor.base_talk"),
                this::onBaseTalkClicked));
    }

    /**
     * Affection is checked again at click time, because the row was built earlier. Below the gate
     * this prints a hint and closes. No opening flag is set, so removed() sends the end-dialogue
     * packet.
     */
    private void onBaseTalkClicked() {
        if (minecraft == null) return;
        SmilingProfessorEntity prof = getEntity();
        if (prof != null && prof.getAffection() >= 25f) {
            openingSub = true;
            minecraft.setScreen(new ProfessorBaseTalkScreen(entityId));
            return;
        }
        if (minecraft.player != null)
            minecraft.player.displayClientMessage(
                Component.translatable("professor.renribex.base.too_early"), false);
        onClose();
    }

    /**
     * Two travel buttons below the status panel — "Return to Base" and
     * "Return to Home" — plus a full-width feed button under them.
     */
    private void addTravelButtons() {
        int btnGap   = 8;
        int btnH     = 16;
        // Two buttons share the panel width: (216 - 8) / 2 = 104 px each.
        int btnWidth = (STATUS_W - btnGap) / 2;
        int btnX     = width - STATUS_W - STATUS_X;
        // 6 px below the panel's bottom edge: 14 + 104 + 6 = 124.
        int btnY     = STATUS_Y + STATUS_H + 6;
        addRenderableWidget(new SmallButton(btnX, btnY, btnWidth, btnH,
                Component.translatable("gui.renribex.professor.return_base"),
                () -> sendTravel(false)));
        addRenderableWidget(new SmallButton(btnX + btnWidth + btnGap, btnY, btnWidth, btnH,
                Component.translatable("gui.renribex.professor.return_home"),
                () -> sendTravel(true)));
        // Feed spans the full 216 px, another 6 px down at y 146.
        addRenderableWidget(new SmallButton(btnX, btnY + btnH + 6, STATUS_W, btnH,
                Component.translatable("gui.renribex.professor.feed"),
                this::sendFeed));
    }

    /**
     * Closing with no opening flag set makes removed() send EndProfessorDialoguePacket right after
     * the feed packet.
     */
    private void sendFeed() {
        ModNetwork.sendToServer(new ProfessorFeedPacket(entityId));
        if (minecraft != null) minecraft.setScreen(null);
    }

    /**
     * As with feed, the travel packet goes out first and the end-dialogue packet follows from
     * removed().
     */
    private void sendTravel(boolean toHome) {
        ModNetwork.sendToServer(new ProfessorTravelRequestPacket(entityId, toHome));
        if (minecraft != null) minecraft.setScreen(null);
    }

    @Override
    public void removed() {
        super.removed();
        // The dialogue ends only when leaving to the world or an unflagged screen. Flagged
        // hand-offs to sub-screens keep it open.
        if (minecraft != null && !openingScale && !openingSub && !openingModel)
            ModNetwork.sendToServer(new EndProfessorDialoguePacket(entityId));
    }

    private void askTrack() {
        SmilingProfessorEntity prof = getEntity();
        // A missing entity counts as 0 affection, so it gets a low-tier reply.
        float aff = prof != null ? prof.getAffection() : 0;
        replyLow = aff < 25f;
        // nextInt(4) yields 0..3, and the +1 gives 1..4. It never yields 0, which is reserved for
        // the default line.
        replyIndex = ThreadLocalRandom.current().nextInt(REPLY_COUNT) + 1;
    }

    private void addModelButton(int x, int y, int w, int h) {
        addRenderableWidget(new SmallButton(x, y, w, h,
                Component.translatable("gui.renribex.professor.model"), () -> {
                    if (minecraft != null) { openingModel = true; minecraft.setScreen(new ProfessorModelScreen(entityId)); }
                }));
    }

    private Component currentLine() {
        if (replyIndex == 0)
            return Component.translatable("professor.renribex.default");
        // E.g. replyLow false and index 3 give professor.renribex.track.high.3.
        String prefix = replyLow ? "professor.renribex.track.low." : "professor.renribex.track.high.";
        return Component.translatable(prefix + replyIndex);
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        /* intentional no-op: world visible through the HUD */
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        // Without a font only the widgets are drawn.
        if (font == null) { super.render(g, mx, my, partial); return; }
        int W = width, H = height;

        // Thin dim over the world.
        g.fill(0, 0, W, H, 0x55000000);

        // ── Status panel: affection / trust / hunger ──
        renderStatusPanel(g, font);

        // ── Dialogue bar (lower ~28%) ──
        g.fill(0, dialogueY, W, H, 0xBF000000);
        // 2 px accent strip along the bar's top edge.
        g.fill(0, dialogueY, W, dialogueY + 2, 0x66CCAA66);

        // Name banner.
        Component name = Component.translatable("professor.renribex.name");
        int banW = font.width(name) + 16;
        int banX = 20, banY = dialogueY + 12, banH = 22;
        g.fill(banX, banY, banX + banW, banY + banH, 0xAA1A1A1A);
        g.drawString(font, name, banX + 8, banY + 6, 0xFFD8A0);

        // One reply line (re-wrapped for the current screen width).
        Component line = currentLine();
        // Re-split every frame at W - 60. Text starts at x 30, which leaves a 30 px right margin.
        wrapped = font.split(line, W - 60);
        int ty = dialogueY + 48;
        for (FormattedCharSequence l : wrapped) {
            g.drawString(font, l, 30, ty, 0xF2E8D5);
            ty += font.lineHeight + 4;
        }

        // Widgets draw last so they sit above the panels.
        super.render(g, mx, my, partial);
    }

    /** The character panel: three meters. */
    private void renderStatusPanel(GuiGraphics g, Font font) {
        SmilingProfessorEntity prof = getEntity();
        float aff = prof != null ? prof.getAffection() : 0;
        float trs = prof != null ? prof.getTrust() : 0;
        // With no entity, affection and trust show 0 and hunger shows full (100).
        float hun = prof != null ? prof.getHunger() : 100;

        int px = width - STATUS_W - STATUS_X;
        int py = STATUS_Y;
        int pw = STATUS_W;
        int ph = STATUS_H;
        g.fill(px, py, px + pw, py + ph, 0x990A0E14);
        g.renderOutline(px, py, pw, ph, 0x88CCAA66);

        drawStatusRow(g, font, px, py,
            Component.translatable("gui.renribex.professor.affection"), aff, 0xFFFF6FA5, 12);
        drawStatusRow(g, font, px, py,
            Component.translatable("gui.renribex.professor.trust"), trs, 0xFF7FC9FF, 42);
        drawStatusRow(g, font, px, py,
            Component.translatable("gui.renribex.professor.hunger"), hun, 0xFFB8E986, 72);
    }

    private void drawStatusRow(GuiGraphics g, Font font, int px, int py, Component label, float value, int barColor, int yOff) {
        g.drawString(font, label, px + 10, py + yOff, 0xFFE8DCC8);
        int barX = px + 78;
        int barW = 102;
        // The 6 px bar starts 3 px below the label's top.
        int barY = py + yOff + 3;
        g.fill(barX, barY, barX + barW, barY + 6, 0xFF202020);
        float v = Mth.clamp(value, 0, 100);
        // The fill truncates but the number rounds. E.g. 49.7 gives a 50 px fill (50.69 cut down)
        // and the label "50".
        int fill = (int) (barW * v / 100f);
        g.fill(barX, barY, barX + fill, barY + 6, barColor);
        String val = String.format("%.0f", v);
        g.drawString(font, val, barX + barW + 8, barY - 2, 0xFFE8DCC8);
    }

    /**
     * Acts only on left click (button 0) inside its bounds, and consumes that click.
     */
    private static class SmallButton extends AbstractWidget {
        private final Runnable action;

        SmallButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int bg = isHovered ? 0xCC223344 : 0x99101822;
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            g.renderOutline(getX(), getY(), width, height, isHovered ? 0xFFCCAA66 : 0xFF554433);
            // (height - 8) / 2 centres 8 px text, e.g. 4 px down in a 16 px button.
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                getX() + width / 2, getY() + (height - 8) / 2,
                isHovered ? 0xFFEEDDBB : 0xE8DCC8);
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            if (button == 0 && isMouseOver(mx, my)) {
                action.run();
                return true;
            }
            return false;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
