package com.renribex.client;

import com.renribex.util.CompanionHelper;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The Emperor's dialogue screen: an options panel at the top with three stacked choice buttons,
 * an empty framed portrait slot below it, and a dialogue box at the bottom holding his name and
 * greeting.
 *
 * <p>Options: HOME (teleport to your respawn point; companions follow) costs one service point,
 * LEAVE closes the screen, and SERVE opens {@link FateScreen}.
 *
 * <p>The service count is stored in {@link ServerPlayer#getPersistentData()}; it is only read and
 * spent through the integrated singleplayer server.
 */
@OnlyIn(Dist.CLIENT)
public class EmperorDialogueScreen extends Screen {

    /**
     * Read by readService and spent in removed(). HOME is disabled whenever this is below
     * HOME_COST.
     */
    private static final String SERVICE_TAG = "emperor_service";
    /** Service points spent by HOME. */
    private static final int HOME_COST = 1;

    /** Dialogue box top edge (y); set in {@link #init()}. */
    private int dialogueY;
    /** Options panel top edge and height; the portrait frame lives in the gap between it and the
     *  dialogue box. Set in {@link #init()}. */
    private int optPanelY, optPanelH;
    /** Greeting text, wrapped to the box's content width in
     *  {@link #render(GuiGraphics, int, int, float)}. */
    private List<FormattedCharSequence> wrappedLines;

    /** Remembers the choice so {@link #removed()} applies effects after the close. */
    private int chosen = -1; // -1 = none; 0 = HOME

    /** Service count read from the server's persistent data. */
    private int serviceCount;

    public EmperorDialogueScreen() {
        super(Component.literal("Emperor"));
    }

    /**
     * Returns 0 without an integrated server, so on a remote server HOME always shows disabled.
     */
    private int readService() {
        var mc = Minecraft.getInstance();
        if (mc.getSingleplayerServer() == null || mc.player == null) return 0;
        var sp = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        return sp != null ? sp.getPersistentData().getInt(SERVICE_TAG) : 0;
    }

    @Override
    public void init() {
        super.init();
        int W = width, H = height;
        // Options panel: fixed band below a 40px top margin.
        optPanelY = 40;
        // Fits three 32px buttons at a 40px pitch starting 12px below the top: 12 + 80 + 32 = 124,
        // leaving 14px below.
        optPanelH = 138;
        // Dialogue box: bottom 28%.
        dialogueY = (int) (H * 0.72f);
        // Read once per init. A resize re-runs init and re-reads the count.
        serviceCount = readService();
        rebuildOptions();
    }

    /** Rebuild the option buttons (so HOME's enabled state tracks {@link #serviceCount}). */
    private void rebuildOptions() {
        // Cleared first so a rebuild doesn't stack a second set of buttons.
        clearWidgets();
        int W = width;
        // At most 440 wide with at least 80px each side. Example: W = 500 → 340.
        int bw = Math.min(440, W - 160);
        int bx = (W - bw) / 2;
        int by = optPanelY + 12;
        boolean canSpend = serviceCount >= HOME_COST;
        addRenderableWidget(new ChoiceButton(bx, by, bw, 32,
                Component.translatable("emperor.renribex.choice.home"),
                canSpend, this::onHome));
        addRenderableWidget(new ChoiceButton(bx, by + 40, bw, 32,
                Component.translatable("emperor.renribex.choice.leave"),
                true, this::onLeave));
        addRenderableWidget(new ChoiceButton(bx, by + 80, bw, 32,
                Component.translatable("emperor.renribex.choice.serve"),
                true, this::onServe));
    }

    private void onHome() {
        // Mirrors the button's disabled state. removed() re-checks the cost on the server thread
        // anyway.
        if (serviceCount < HOME_COST) return; // HOME is disabled without enough service
        choose(0);
    }

    private void onLeave() {
        // Stops the near-death handler from re-opening this screen right away.
        NearDeathDialogueHandler.suppressed = true;
        minecraft.setScreen(null);
    }

    private void onServe() {
        // FATE takes over the screen — nothing is applied on removal.
        chosen = -1;
        var mc = Minecraft.getInstance();
        if (mc.player != null) mc.setScreen(new FateScreen(mc.player.getUUID()));
    }

    private void choose(int idx) {
        chosen = idx;
        // Closing runs removed(), which applies the chosen effect after the close.
        minecraft.setScreen(null); // closes the dialogue; effect applies in removed()
    }

    @Override
    public boolean isPauseScreen() {
        // Pausing the game while the dialogue is open.
        return true;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Intentionally empty: no background is drawn behind the screen.
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        int W = width, H = height;

        // Options panel, drawn first so everything else renders on top of it.
        g.fill(40, optPanelY - 8, W - 40, optPanelY + optPanelH + 8, 0x55000000);
        // renderOutline takes width and height, so W - 80 and optPanelH + 16 match the corners of
        // the fill above.
        g.renderOutline(40, optPanelY - 8, W - 80, optPanelH + 16, 0x55336655);

        // Portrait frame: an empty rectangle centered in the gap between the options panel and
        // the dialogue box, kept at least 12px clear of the dialogue box where possible.
        int portraitW = 170, portraitX = (W - portraitW) / 2;
        int portraitH = 180;
        int optBottom = optPanelY + optPanelH;          // panel's bottom edge
        int midBand = dialogueY - optBottom;            // the free gap between panel and box
        // Example: H = 720 gives dialogueY 518 and midBand 340, so portraitY = 178 + 80 = 258. H =
        // 480 gives a gap smaller than the frame; the 12px clearance below the panel then wins and
        // the frame reaches into the dialogue box.
        int portraitY = optBottom + Math.max(20, (midBand - portraitH) / 2); // gap-center, 20px floor
        if (portraitY + portraitH > dialogueY - 12) {   // would touch the dialogue box → back off
            portraitY = Math.max(optBottom + 12, dialogueY - 12 - portraitH);
        }
        g.fill(portraitX, portraitY, portraitX + portraitW, portraitY + portraitH, 0x55000000);
        g.renderOutline(portraitX, portraitY, portraitW, portraitH, 0x88443322);
        Component pend = Component.translatable("emperor.renribex.portrait_pending");
        int ptw = font.width(pend);
        g.drawString(font, pend, portraitX + (portraitW - ptw) / 2, portraitY + portraitH / 2, 0x88AAAAAA);

        // Dialogue box: dark translucent panel with a top rim.
        g.fill(0, dialogueY, W, H, 0xBF000000);
        g.fill(0, dialogueY, W, dialogueY + 2, 0x66CCAA66);
        Component name = Component.translatable("emperor.renribex.name");
        int nameY = dialogueY + 14;
        g.fill(20, nameY, 20 + font.width(name) + 16, nameY + 22, 0xAA1A1A1A);
        g.drawString(font, name, 28, nameY + 6, 0xFFD8A0);

        // Dialogue text, wrapped to the box's content width, below the name tag.
        Component greeting = Component.translatable("emperor.renribex.greeting");
        // Re-split every frame so wrapping follows the current width.
        wrappedLines = font.split(greeting, W - 60);
        int ty = dialogueY + 52;
        for (FormattedCharSequence line : wrappedLines) {
            g.drawString(font, line, 30, ty, 0xF2E8D5);
            ty += font.lineHeight + 4;
        }

        // Hint shown while HOME is unaffordable.
        if (serviceCount < HOME_COST) {
            Component hint = Component.translatable("emperor.renribex.service_hint");
            g.drawString(font, hint, 30, height - 26, 0xCCAA8866);
        }

        // Called last so the buttons draw over the panels.
        super.render(g, mx, my, partial);
    }

    @Override
    public void removed() {
        super.removed();
        if (chosen < 0) return;
        // Apply the effect on the integrated server; on a remote server getSingleplayerServer()
        // is null and nothing is applied.
        var mc = Minecraft.getInstance();
        if (mc.getSingleplayerServer() == null || mc.player == null) return;
        var sp = mc.getSingleplayerServer().getPlayerList()
                .getPlayer(mc.player.getUUID());
        if (sp == null) return;
        // Snapshot of the choice for the server-thread task.
        int eff = chosen;
        // Queued onto the server thread so persistent data and teleport run there, not on the
        // render thread.
        mc.getSingleplayerServer().execute(() -> {
            CompoundTag tag = sp.getPersistentData();
            // The cost is re-checked and spent on the server thread before the effect runs.
            int svc = tag.getInt(SERVICE_TAG);
            if (eff == 0) {
                // If the count dropped since the screen opened, HOME silently does nothing.
                if (svc < HOME_COST) return;
                tag.putInt(SERVICE_TAG, svc - HOME_COST);
            }
            applyEffect(sp, eff);
        });
    }

    private static void applyEffect(ServerPlayer sp, int eff) {
        switch (eff) {
            case 0 -> {
                // HOME: teleport to the player's respawn point (dimension-aware), falling back to
                // the overworld's shared spawn when there is none.
                BlockPos pos = sp.getRespawnPosition();
                ResourceKey<Level> dim = sp.getRespawnDimension();
                // A missing respawn dimension falls back to the overworld.
                ServerLevel lvl = sp.server.getLevel(dim != null ? dim : Level.OVERWORLD);
                if (pos == null || lvl == null) {
                    lvl = sp.server.getLevel(Level.OVERWORLD);
                    // Without an overworld level, lvl stays null and no teleport happens. The
                    // message below is still sent.
                    pos = lvl != null ? lvl.getSharedSpawnPos() : BlockPos.ZERO;
                }
                if (lvl != null) {
                    // A bed or respawn anchor yields a free standing spot beside it; otherwise
                    // +0.5 centres the player on the block.
                    BlockState st = lvl.getBlockState(pos);
                    Optional<Vec3> stand = st.getBlock() instanceof RespawnAnchorBlock
                            ? RespawnAnchorBlock.findStandUpPosition(EntityType.PLAYER, lvl, pos)
                            : st.getBlock() instanceof BedBlock
                                    ? BedBlock.findStandUpPosition(EntityType.PLAYER, lvl, pos,
                                            st.getValue(BedBlock.FACING), sp.getYRot())
                                    : Optional.empty();
                    Vec3 dest = stand.orElse(new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5));
                    sp.teleportTo(lvl, dest.x, dest.y, dest.z,
                            sp.getYRot(), sp.getXRot());
                    CompanionHelper.bringCompanionsHome(sp.server, sp.getUUID(), lvl, pos);
                }
                sp.sendSystemMessage(Component.translatable("emperor.renribex.msg.home"));
            }
            default -> {
                // Other options have no server-side effect.
            }
        }
    }

    /** A choice button with hover highlighting; disabled buttons draw with muted fill, outline
     *  and text so their state reads at a glance. */
    private static class ChoiceButton extends AbstractWidget {
        private final Runnable action;
        private final boolean enabled;

        public ChoiceButton(int x, int y, int w, int h, Component msg, boolean enabled, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
            this.enabled = enabled;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int bg = !enabled ? 0x660A0A0A : (isHovered ? 0xCC222222 : 0x99111111);
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            int border = !enabled ? 0xFF333333 : (isHovered ? 0xFFCCAA66 : 0xFF554433);
            g.renderOutline(getX(), getY(), width, height, border);
            int col = !enabled ? 0x88666666 : (isHovered ? 0xFFEEDDBB : 0xE8DCC8);
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2, col);
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Only a left click on an enabled button runs the action; anything else is left for
            // other widgets.
            if (enabled && button == 0 && isMouseOver(mx, my)) { action.run(); return true; }
            return false;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
