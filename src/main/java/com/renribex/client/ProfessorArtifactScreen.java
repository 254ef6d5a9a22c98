/*
 * Draws a client-side panel holding a five-column grid of the artifacts from
 * ProfessorArtifacts.all(). Implemented artifacts get their item icon and locked ones a grey "?".
 * Every position is recomputed from the current screen size, so render, slotAt and init stay in
 * agreement after a resize. Each frame, render refreshes hoverSlot, which drives the slot
 * highlight and the name caption. mouseClicked maps a left click to a slot through the same slotAt
 * and passes the index on to onArtifactClicked. The Back button replaces this screen with
 * ProfessorCharacterScreen for the same entity id.
 */
package com.renribex.client;

import com.mojang.logging.LogUtils;
import com.renribex.world.ProfessorArtifacts;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.slf4j.Logger;

@OnlyIn(Dist.CLIENT)
public class ProfessorArtifactScreen extends Screen {

    /**
     * Used only for the debug line written when an implemented artifact is clicked.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /* ── Dimensions ─────────────────────────────────────────────── */
    private static final int PANEL_W  = 300;
    /**
     * Panel size in pixels; the panel is centred, so on a 640x480 screen its top-left corner is at
     * (170, 137).
     */
    private static final int PANEL_H  = 206;

    /**
     * Grid: 5 columns, placed below the title/subtitle block.
     *
     * Slot position helpers:
     *   slotX(i) = gridX + (i % COLS) * (SLOT + GAP)
     *   slotY(i) = gridY + (i / COLS) * (SLOT + GAP)
     *   slotAt(mx,my) = index or -1 if outside the grid
     */
    private static final int COLS      = 5;
    private static final int SLOT      = 24;     // slot size (px)
    private static final int GAP       = 10;     // gap between slots (px)
    /**
     * A row advances 34 px per column (24 slot + 10 gap), and gridX() adds (300 - 160) / 2 = 70
     * px, which centres the grid inside the panel.
     */
    private static final int GRID_W    = COLS * SLOT + (COLS - 1) * GAP; // total grid width = 160
    private static final int GRID_Y_OFF = 50;    // grid top relative to panelY()

    /* ── Colors ──────────────────────────────────────────────────── */
    private static final int COL_SLOT_BG           = 0xFF2A2118;
    /**
     * Locked slots use the darker background and edge; hover changes only the edge, and only on
     * implemented slots.
     */
    private static final int COL_SLOT_BG_LOCKED    = 0xFF15161A;
    private static final int COL_SLOT_EDGE         = 0xFFCCAA66;
    private static final int COL_SLOT_EDGE_HOVER   = 0xFFFFE0A0;
    private static final int COL_SLOT_EDGE_LOCKED  = 0xFF3A3A42;

    /** Caller's NPC entity id so we can reopen the parent dialog. */
    private final int entityId;

    /** Hovered index when the mouse is over an artifact slot. */
    private int hoverSlot = -1;

    /**
     * entityId is kept only so it can be handed back to ProfessorCharacterScreen when Back is
     * pressed.
     */
    public ProfessorArtifactScreen(int entityId) {
        super(Component.translatable("gui.renribex.professor.artifact.title"));
        this.entityId = entityId;
    }

    /**
     * Back button anchored at the bottom edge of the panel.
     */
    @Override
    protected void init() {
        super.init();
        // Same centring as panelX()/panelY(). The button is 100 wide and starts 50 left of centre.
        // It sits at py + 180, so its 16 px height ends 10 px above the panel bottom.
        int px = (this.width  - PANEL_W) / 2;
        int py = (this.height - PANEL_H) / 2;

        addRenderableWidget(new MiniButton(
                px + PANEL_W / 2 - 50, py + PANEL_H - 26, 100, 16,
                Component.translatable("gui.renribex.professor.artifact.back"),
                () -> {
                    if (this.minecraft != null) {
                        this.minecraft.setScreen(new ProfessorCharacterScreen(this.entityId));
                    }
                }
        ));
    }

    /**
     * Returning false keeps a single-player game running while the panel is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /* ── Layout helpers ──────────────────────────────────────────── */

    private int panelX() { return (this.width  - PANEL_W) / 2; }
    private int panelY() { return (this.height - PANEL_H) / 2; }

    /** Grid left edge – centred horizontally inside the panel. */
    private int gridX()  { return panelX() + (PANEL_W - GRID_W) / 2; }
    /** Grid top edge – sits below the title+subtitle block. */
    private int gridY()  { return panelY() + GRID_Y_OFF; }

    /**
     * Placement is row-major: index 7 lands in column 7 % 5 = 2 and row 7 / 5 = 1, which gives
     * (gridX + 68, gridY + 34).
     */
    private int slotX(int index) { return gridX() + (index % COLS) * (SLOT + GAP); }
    private int slotY(int index) { return gridY() + (index / COLS) * (SLOT + GAP); }

    /**
     * Each artifact's square is tested with half-open bounds [x, x + 24), so a point in a 10 px
     * gap or past the last artifact returns -1. The list is read afresh on every call.
     */
    private int slotAt(double mx, double my) {
        List<ProfessorArtifacts.Artifact> all = ProfessorArtifacts.all();
        for (int i = 0; i < all.size(); i++) {
            int x = slotX(i), y = slotY(i);
            if (mx >= x && mx < x + SLOT && my >= y && my < y + SLOT) return i;
        }
        return -1;
    }

    /* ── Rendering ───────────────────────────────────────────────── */

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        // Without a font nothing custom is drawn, and only the widgets are rendered via super.
        if (font == null) { super.render(g, mx, my, partial); return; }

        // The full-screen dim overlay is painted here because renderBackground is overridden to
        // draw nothing.
        g.fill(0, 0, this.width, this.height, 0x55000000);

        int px = panelX(), py = panelY();
        int cx = px + PANEL_W / 2;

        g.fill(px, py, px + PANEL_W, py + PANEL_H, 0xE00A0E14);
        g.renderOutline(px, py, PANEL_W, PANEL_H, 0x88CCAA66);

        /* ── Title ─────────────────────────────────────────────────── */
        g.drawCenteredString(font, Component.translatable("gui.renribex.professor.artifact.title"),
                cx, py + 10, 0xFFD8A0);

        /* ── Subtitle: implemented / total ─────────────────────────── */
        long done = ProfessorArtifacts.all().stream()
                .filter(ProfessorArtifacts.Artifact::implemented).count();
        // done counts the artifacts whose implemented flag is true; the total passed to the
        // translation is the constant 13.
        g.drawCenteredString(font,
                Component.translatable("gui.renribex.professor.artifact.subtitle", done, 13),
                cx, py + 28, 0xFFCFC4B0);

        /* ── Grid slots ────────────────────────────────────────────── */
        List<ProfessorArtifacts.Artifact> all = ProfessorArtifacts.all();
        // Recomputed every frame from the mouse position, so the highlight and caption follow the
        // cursor without separate hover events.
        hoverSlot = slotAt(mx, my);
        for (int i = 0; i < all.size(); i++) {
            drawSlot(g, font, i, all.get(i), i == hoverSlot);
        }

        /* ── Name caption of the hovered artifact ──────────────────── */
        if (hoverSlot >= 0) {
            ProfessorArtifacts.Artifact hovered = all.get(hoverSlot);
            int captionY = py + 150;
            g.drawCenteredString(font, Component.translatable(hovered.nameKey()),
                    cx, captionY, hovered.implemented() ? 0xFFFFE0A0 : 0xFF6A6F78);
            if (!hovered.implemented()) {
                g.drawCenteredString(font,
                        Component.translatable("gui.renribex.professor.artifact.locked"),
                        cx, captionY + 14, 0xFF6A6F78);
            }
        }

        /* ── Hint line ─────────────────────────────────────────────── */
        g.drawCenteredString(font,
                Component.translatable("gui.renribex.professor.artifact.hint"),
                cx, py + PANEL_H - 42, 0xFF8A8F98);

        // super.render draws the Back button last, so it sits on top of the panel fill.
        super.render(g, mx, my, partial);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Intentionally empty — we paint a semi-transparent overlay ourselves in render().
    }

    private void drawSlot(GuiGraphics g, Font font, int index, ProfessorArtifacts.Artifact a, boolean hovered) {
        int x = slotX(index), y = slotY(index);
        boolean impl = a.implemented();

        // Slot background
        g.fill(x, y, x + SLOT, y + SLOT, impl ? COL_SLOT_BG : COL_SLOT_BG_LOCKED);

        // Slot edge – bright when hovered, muted when locked, neutral otherwise
        int edge = impl
                ? (hovered ? COL_SLOT_EDGE_HOVER : COL_SLOT_EDGE)
                : COL_SLOT_EDGE_LOCKED;
        g.renderOutline(x, y, SLOT, SLOT, edge);

        // Icon – render the item if the artifact is implemented and has one, else a "?" placeholder
        if (impl && a.icon() != null && a.icon().get() != null) {
            // A 16 px item offset by (24 - 16) / 2 = 4 is centred in the slot; the icon supplier
            // is called again after the null checks.
            g.renderItem(new ItemStack((ItemLike) a.icon().get()), x + 4, y + 4);
        } else {
            // Locked artifacts, and implemented ones without an icon, get a "?" centred
            // horizontally in the slot.
            g.drawCenteredString(font, Component.literal("?"), x + SLOT / 2, y + 8, 0xFF454A52);
        }
    }

    /* ── Interaction ─────────────────────────────────────────────── */

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets such as Back get the click first. Only if none of them consumes it is the grid
        // checked, and then only for the left button (0).
        if (super.mouseClicked(mx, my, button)) return true;
        if (button == 0) {
            int index = slotAt(mx, my);
            if (index >= 0) {
                onArtifactClicked(index);
                return true;
            }
        }
        return false;
    }

    /**
     * Left-click handler for an artifact slot.
     * <p>
     * Clicks on implemented artifacts are only logged; locked slots ignore input.
     */
    private void onArtifactClicked(int index) {
        List<ProfessorArtifacts.Artifact> all = ProfessorArtifacts.all();
        // Re-checks the index against the current list before reading from it.
        if (index < 0 || index >= all.size()) return;
        ProfessorArtifacts.Artifact a = all.get(index);
        if (!a.implemented()) return;
        // Quest logic hook — not wired yet.
        LOGGER.debug("[Artifact] clicked slot {} ({}) - quest hook not wired yet", index, a.id());
    }

    /* ── Mini button ─────────────────────────────────────────────── */

    private static class MiniButton extends AbstractWidget {
        private final Runnable action;

        MiniButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // The hover state switches the fill, outline and text colours. The text offset (height
            // - 8) / 2 centres an 8 px line, which is 4 px down in a 16 px button.
            int bg = isHovered ? 0xCC223344 : 0x99101822;
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            g.renderOutline(getX(), getY(), width, height, isHovered ? 0xFFCCAA66 : 0xFF554433);
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2,
                    isHovered ? 0xFFEEDDBB : 0xE8DCC8);
        }

        @Override public boolean mouseClicked(double mx, double my, int button) {
            // Runs the action only for a left click inside the bounds, and returns true so the
            // screen stops passing the click on.
            if (button == 0 && isMouseOver(mx, my)) { action.run(); return true; }
            return false;
        }

        @Override protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
