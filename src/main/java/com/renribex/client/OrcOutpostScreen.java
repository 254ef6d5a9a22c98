package com.renribex.client;

import com.renribex.block.OrcOutpostBlock;
import com.renribex.network.ModNetwork;
import com.renribex.network.OrcOutpostActionPacket;
import com.renribex.network.OrcOutpostInfoPacket;
import com.renribex.world.OrcOutpostType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Outpost GUI: shows the patrol count and the current phase progress (Preparing /
 * Raid Defense) as a percentage bar. Data from OrcOutpostInfoPacket cached per-pos;
 * queries the server every QUERY_INTERVAL_TICKS via ModNetwork.sendToServer.
 */
@OnlyIn(Dist.CLIENT)
public class OrcOutpostScreen extends Screen {

    /**
     * Snapshot of one info packet. A typeOrd of -1 together with active false is the "outpost
     * gone" state that tick() uses to close the screen.
     */
    private static class Info {
        int     typeOrd       = -1;
        int     alive         = 0;
        int     desired       = 0;
        int     ticks         = 0;
        int     total         = 0;
        int     phase         = 0;
        int     remaining     = 0;
        boolean active        = false;
        long    time          = 0L;
    }

    // Interval between server queries while the screen is open.
    private static final int QUERY_INTERVAL_TICKS = 10;

    // Latest info per outpost position, filled from OrcOutpostInfoPacket.
    private static final Map<BlockPos, Info> LATEST =
            new HashMap<>();

    /**
     * Each packet stores a new Info object rather than updating the old one. The screen only sees
     * it when tick() next swaps its reference.
     */
    public static void onInfo(OrcOutpostInfoPacket p) {
        Info i = new Info();
        i.typeOrd       = p.getTypeOrd();
        i.alive         = p.getAlive();
        i.desired       = p.getDesired();
        i.ticks         = p.getTicks();
        i.total         = p.getTotal();
        i.active        = p.isActive();
        i.phase         = p.getPhase();
        i.remaining     = p.getRemaining();
        // Receipt time on the client, not server time.
        i.time          = System.currentTimeMillis();
        LATEST.put(p.getPos(), i);
    }

    private final BlockPos pos;
    private OrcOutpostType type  = OrcOutpostType.OUTPOST;
    private Info   info;
    private ToggleButton toggleButton;
    private int queryTimer = 0;
    private boolean closing = false;  // guards against closing twice

    public OrcOutpostScreen(BlockPos pos) {
        super(Component.translatable("gui.renribex.orc_outpost.title"));
        this.pos = pos;
    }

    @Override
    public void init() {
        super.init();
        // Initial type from the block; server info may override it later.
        if (minecraft != null && minecraft.level != null) {
            BlockState st = minecraft.level.getBlockState(pos);
            Block b = st.getBlock();
            // Any other block at pos leaves the OUTPOST default.
            if (b instanceof OrcOutpostBlock ob) type = ob.getOutpostType();
        }
        int W = this.width;
        // Toggle button: 220 wide, centered, 104 px above the bottom. The close button sits 40 px
        // below it.
        int bw = 220, bx = (W - bw) / 2, by = this.height - 104;
        toggleButton = new ToggleButton(bx, by, bw, 32,
                Component.translatable("gui.renribex.orc_outpost.remove"),
                this::onToggle);
        addRenderableWidget(toggleButton);
        addRenderableWidget(new ActionButton(bx, by + 40, bw, 30,
                Component.translatable("gui.renribex.orc_outpost.close"),
                this::onClose));

        // Para que el boton refleje el estado real al instante.
        ModNetwork.sendToServer(new OrcOutpostActionPacket(pos, (byte) 0));
    }

    /** True while anything is happening (preparing or an active invasion). */
    private boolean isActive() {
        // Phase 1 is preparing and phase 2 is raid defense. Both count as active.
        return info != null && info.phase > 0;
    }

    private void onToggle() {
        boolean active = isActive();
        // Sends 2 while active and 1 otherwise. The local update below treats 1 as start (to
        // preparing) and 2 as cancel (to idle). Byte 0 is only used as a status query.
        ModNetwork.sendToServer(new OrcOutpostActionPacket(pos,
                active ? (byte) 2
                       : (byte) 1));
        // Optimistic local update; the next server query reconciles.
        if (info != null) {
            // info is the same object held in LATEST, so this edit also changes the cached entry
            // until the next packet replaces it.
            info.phase = active ? 0 : 1; // start -> preparing ; cancel -> idle
            info.ticks = 0;
            info.remaining = 0;
        }
        refreshButton();
    }

    /** Button label matching the current state (only 2: Remove / Cancel). */
    private void refreshButton() {
        // Runs from tick() and onToggle(), which can fire before init() has built the button.
        if (toggleButton == null) return; // not yet initialised
        toggleButton.setMessage(Component.translatable(isActive()
                ? "gui.renribex.orc_outpost.cancel"
                : "gui.renribex.orc_outpost.remove"));
    }

    // Does not pause the world in single player.
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void tick() {
        super.tick();
        // Take cached data when there is none yet or a newer packet has replaced the current one.
        if (info == null || LATEST.get(pos) != info) {
            // A newer packet becomes visible on the next tick. Queries go out every 10 ticks
            // (about 0.5 s at 20 ticks/s).
            Info i = LATEST.get(pos);
            if (i != null) info = i;
        }
        // Poll the server periodically.
        if (++queryTimer >= QUERY_INTERVAL_TICKS) {
            queryTimer = 0;
            ModNetwork.sendToServer(new OrcOutpostActionPacket(pos,
                    (byte) 0));
        }
        // Outpost gone (no type, not active): close the screen.
        if (!closing && info != null && !info.active && info.typeOrd < 0) {
            // Set before onClose() so later ticks before the screen is removed do not close it
            // again. The return also skips refreshButton().
            closing = true;
            onClose();
            return;
        }
        refreshButton();
    }

    @Override
    public void removed() {
        super.removed();
    }

    /** Skip the vanilla background; render() draws its own dim rectangle. */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No super.renderBackground() to avoid the blur.
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // Font may be unavailable; fall back to the default rendering.
        Font font = Minecraft.getInstance().font;
        // Without a font, nothing custom is drawn; only the widgets render.
        if (font == null) { super.render(g, mx, my, partial); return; }
        int W = this.width, H = this.height;

        // Dim de fondo (renderizado manual, sin blur).
        g.fill(0, 0, W, H, 0x55000000);

        int cx = W / 2;
        Component title = Component.translatable("gui.renribex.orc_outpost.title");
        g.drawString(font, title, cx - font.width(title) / 2, (int) (H * 0.16f), 0xFFB9E29A);

        int panelTop = (int) (H * 0.25f);
        int panelW = 320, panelH = 160;
        g.fill(cx - panelW / 2, panelTop, cx + panelW / 2, panelTop + panelH, 0x66000000);
        g.renderOutline(cx - panelW / 2, panelTop, panelW, panelH, 0xFF3E5A2A);

        // Tipo autoritativo desde el server cuando ya llego -- corrige el nombre si el
        // bloque era un Stronghold.
        OrcOutpostType shown = type;
        if (info != null && info.typeOrd >= 0) {
            // Any known ordinal other than STRONGHOLD is shown as OUTPOST.
            shown = (info.typeOrd == OrcOutpostType.STRONGHOLD.ordinal())
                    ? OrcOutpostType.STRONGHOLD : OrcOutpostType.OUTPOST;
        }
        Component typeName = Component.translatable(OrcOutpostType.langKeyFor(shown));
        int ty = panelTop + 20;
        g.drawString(font, typeName, cx - font.width(typeName) / 2, ty, 0xF2E8D5);

        Info i = info;
        ty += 28;
        if (i != null) {
            Component patrol = Component.translatable(
                    "gui.renribex.orc_outpost.patrol", i.alive, i.desired);
            g.drawString(font, patrol, cx - font.width(patrol) / 2, ty, 0xE8DCC8);
            ty += 26;
        } else {
            Component loading = Component.translatable("gui.renribex.orc_outpost.loading");
            g.drawString(font, loading, cx - font.width(loading) / 2, ty, 0xE8DCC8);
            ty += 26;
        }

        // Barra de progreso de la fase actual en %.
        int barW = 260, barH = 16;
        int bx = cx - barW / 2, by = ty + 6;
        // When i is null, phase is 0, so the i.total and i.ticks reads below only happen with i
        // non-null.
        int phase = (i != null) ? i.phase : 0;
        float ratio = 0.0f;
        int fill = 0xFF3E8E41;
        Component barText;
        if (phase == 1) { // preparando
            // Preparing fills up: ticks 300 of total 600 gives 0.5 and "50". The value is capped
            // at 1, and total 0 shows an empty bar.
            ratio = (i.total > 0) ? Math.min(1.0f, i.ticks / (float) i.total) : 0.0f;
            fill = 0xFF3E8E41; // verde = preparacion
            barText = Component.translatable("gui.renribex.orc_outpost.preparing",
                    (int) (ratio * 100));
        } else if (phase == 2) { // raid
            // Raid drains: ticks 300 of total 600 gives 0.5. The seconds left are (600 - 300) / 20
            // = 15, at 20 ticks per second, never below 0.
            ratio = (i.total > 0) ? Math.max(0.0f, 1.0f - i.ticks / (float) i.total) : 0.0f;
            fill = 0xFFB04A2A; // rojo = defensa activa
            barText = Component.translatable("gui.renribex.orc_outpost.defending",
                    i.remaining, Math.max(0, (i.total - i.ticks) / 20));
        } else { // inactivo
            barText = Component.translatable("gui.renribex.orc_outpost.ready", 0);
        }
        // A 1 px border drawn around the bar's background.
        g.fill(bx - 1, by - 1, bx + barW + 1, by + barH + 1, 0xFF1B2A14);
        g.fill(bx, by, bx + barW, by + barH, 0xFF0C1508);
        // The filled width is truncated: 260 * 0.5 = 130 px.
        if (ratio > 0f) g.fill(bx, by, bx + (int) (barW * ratio), by + barH, fill);
        g.renderOutline(bx, by, barW, barH, 0xFF54703A);
        // Centered vertically for an 8 px glyph height: (16 - 8) / 2 = 4 px down.
        g.drawString(font, barText, cx - font.width(barText) / 2, by + (barH - 8) / 2, 0xFFFFFFFF);

        Component hint = Component.translatable(
                "gui.renribex.orc_outpost.hint");
        int hy = by + barH + 12;
        g.drawString(font, hint, cx - font.width(hint) / 2, hy, 0xC9C0A8);

        // Called last so the buttons are drawn over the panel.
        super.render(g, mx, my, partial);
    }

    /** Boton toggle Remover / Cancelar. */
    private static class ToggleButton extends AbstractWidget {
        private final Runnable action;
        ToggleButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }
        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int bg = this.isHovered ? 0xCC2E5A2A : 0x99102408;
            g.fill(this.getX(), this.getY(), this.getX() + this.width,
                    this.getY() + this.height, bg);
            g.renderOutline(this.getX(), this.getY(), this.width, this.height,
                    this.isHovered ? 0xFFB9E29A : 0xFF3E5A2A);
            g.drawCenteredString(Minecraft.getInstance().font, this.getMessage(),
                    this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2,
                    this.isHovered ? 0xFFFFFFFF : 0xE8F0D8);
        }
        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Left button only, and only while the widget is active. ActionButton does not check
            // active.
            if (button == 0 && this.active && this.isMouseOver(mx, my)) {
                action.run();
                return true;
            }
            return false;
        }
        @Override
        protected void updateWidgetNarration(NarrationElementOutput n) { this.defaultButtonNarrationText(n); }
    }

    /** Plain action button (Close). */
    private static class ActionButton extends AbstractWidget {
        private final Runnable action;
        ActionButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }
        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int bg = this.isHovered ? 0xCC223344 : 0x99101822;
            g.fill(this.getX(), this.getY(), this.getX() + this.width,
                    this.getY() + this.height, bg);
            g.renderOutline(this.getX(), this.getY(), this.width, this.height,
                    this.isHovered ? 0xFFB9E29A : 0xFF554433);
            g.drawCenteredString(Minecraft.getInstance().font, this.getMessage(),
                    this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2,
                    this.isHovered ? 0xFFFFFFFF : 0xE8DCC8);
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
        protected void updateWidgetNarration(NarrationElementOutput n) { this.defaultButtonNarrationText(n); }
    }
}
