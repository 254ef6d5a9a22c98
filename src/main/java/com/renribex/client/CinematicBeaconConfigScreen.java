/*
 * Client screen for editing the cinematic beacon at one block position. init reads the beacon's
 * block entity for name, redstone mode and music, and reads the shared CinematicBeaconConfig for
 * duration, cooldown and proximity. It then lays out a centered panel with six evenly spaced rows
 * and creates the edit boxes and buttons. render uses the layout fields stored by init to draw the
 * panel, labels and a music hint around those widgets. Saving passes the numeric fields to
 * CinematicBeaconConfig.save, sends name, redstone mode and music to the server in a
 * SetBeaconPacket, and closes the screen.
 */
package com.renribex.client;

import com.renribex.block.CinematicBeaconBlockEntity;
import com.renribex.config.CinematicBeaconConfig;
import com.renribex.network.ModNetwork;
import com.renribex.network.SetBeaconPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client cinematic beacon configuration screen.
 */
@OnlyIn(Dist.CLIENT)
public class CinematicBeaconConfigScreen extends Screen {

    /**
     * Used to look up the block entity in init and sent back in the save packet.
     */
    private final BlockPos pos;

    // Subtitle + music
    private EditBox nameBox;
    private EditBox durationBox;
    private EditBox cooldownBox;
    private EditBox proximityBox;
    private EditBox musicBox;
    // Custom button; redstone mode toggle
    private PanelButton redstoneBtn;
    /**
     * Local copy of the beacon's flag: loaded in init, flipped by the toggle button, and sent to
     * the server only on save.
     */
    private boolean redstoneMode = false;

    // Layout variables computed in init and used in render
    private int panelX, panelY, panelW, panelH;
    /**
     * bx and bw are the shared x and width of the input column; bh is the row height for every box
     * and the redstone button, and it also offsets the music hint.
     */
    private int bx, bw, bh = 20;
    /**
     * Written in init and read by render's drawLabel calls, which keeps labels aligned with their
     * widgets.
     */
    private int nameY, row1Y, row2Y, row3Y, rowRedY, rowMusicY;
    private int btnY, btnW, btnH = 28;

    public CinematicBeaconConfigScreen(BlockPos pos) {
        super(Component.translatable("gui.renribex.beacon.title"));
        this.pos = pos;
    }

    @Override
    public void init() {
        super.init();
        int W = this.width;
        int H = this.height;

        // The panel is capped at 420x360 and keeps an 8-pixel margin in smaller windows; for
        // example, a 400x300 window gives panelW 384, panelH 284, panelX 8 and panelY 8.
        panelW = Math.min(420, W - 16);
        panelH = Math.min(360, H - 16);
        panelX = Math.max(8, (W - panelW) / 2);
        panelY = Math.max(8, (H - panelH) / 2);

        // Widgets get up to 150 pixels and at least 160 stays free for labels; with panelW 420, bw
        // is 150 and bx is panelX + 250.
        bw = Math.min(150, panelW - 160); // reserve room for labels
        bx = panelX + panelW - bw - 20;

        // Read current config (display name + BE fields)
        BlockEntity be = Minecraft.getInstance().level.getBlockEntity(pos);
        String curName = "";
        String curMusic = "";
        if (be instanceof CinematicBeaconBlockEntity cb) {
            curName = cb.getName();
            redstoneMode = cb.getRedstoneMode();
            curMusic = cb.getMusic();
        }
        CinematicBeaconConfig.Config cfg = CinematicBeaconConfig.getConfig();

        // Rows spaced evenly to avoid overlap
        int top = panelY + 46;
        int bot = panelY + panelH - 56; // reserve space for hint + buttons
        // Dividing by 6 while placing rows at steps 0 to 5 leaves one free step below the music
        // row for the hint; with panelH 360, step is 43 and the rows sit at panelY + 46, 89, 132,
        // 175, 218 and 261.
        float step = (bot - top) / 6.0f;
        nameY   = Math.round(top);
        row1Y   = Math.round(top + step);
        row2Y   = Math.round(top + 2 * step);
        row3Y   = Math.round(top + 3 * step);
        rowRedY = Math.round(top + 4 * step);
        rowMusicY = Math.round(top + 5 * step);

        // Create + configure edit boxes
        nameBox = makeBox(bx, nameY, bw, bh, curName, 32, null);
        // The digit filter rejects any edit that would add a non-digit, so these boxes hold only
        // digits or nothing; an empty box makes onSave's parse fail and leaves that setting
        // unchanged.
        durationBox = makeBox(bx, row1Y, bw, bh, String.valueOf(cfg.durationTicks), 8, "\\d*");
        cooldownBox = makeBox(bx, row2Y, bw, bh, String.valueOf(cfg.cooldownTicks), 8, "\\d*");
        proximityBox = makeBox(bx, row3Y, bw, bh, String.valueOf(cfg.proximity), 8, "\\d*");
        // Up to 128 characters with no filter, so both colon-style sound ids and file names can be
        // typed.
        musicBox = makeBox(bx, rowMusicY, bw, bh, curMusic, 128, null);

        // Bottom buttons
        btnY = panelY + panelH - 46;
        // Two buttons with a 20-pixel gap are centered in the panel; with panelW 420, totalBtnW is
        // 320, btnW is 150, saveX is panelX + 50 and closeX is panelX + 220.
        int totalBtnW = Math.min(320, panelW - 40);
        btnW = (totalBtnW - 20) / 2;
        int saveX = panelX + (panelW - (2 * btnW + 20)) / 2;
        int closeX = saveX + btnW + 20;

        addRenderableWidget(new PanelButton(saveX, btnY, btnW, btnH, Component.translatable("gui.renribex.beacon.save"), this::onSave));
        // Closing discards every edit; nothing is saved or sent.
        addRenderableWidget(new PanelButton(closeX, btnY, btnW, btnH, Component.translatable("gui.renribex.beacon.close"), () -> Minecraft.getInstance().setScreen(null)));

        // Redstone mode toggle
        redstoneBtn = new PanelButton(bx, rowRedY, bw, bh, redstoneLabel(), this::toggleRedstone);
        addRenderableWidget(redstoneBtn);
    }

    private Component redstoneLabel() {
        return Component.translatable(redstoneMode
                ? "gui.renribex.beacon.redstone_on"
                : "gui.renribex.beacon.redstone_off");
    }

    private void toggleRedstone() {
        redstoneMode = !redstoneMode;
        // Only the label is updated here; the block entity changes only after onSave sends the
        // packet.
        redstoneBtn.setMessage(redstoneLabel());
    }

    private EditBox makeBox(int x, int y, int w, int h, String val, int maxLen, String filter) {
        EditBox box = new EditBox(this.font, x, y, w, h, Component.literal(""));
        // setMaxLength runs before setValue, so an initial value longer than the limit is cut to
        // it. The filter is installed afterwards, so the initial value is not checked against it.
        box.setMaxLength(maxLen);
        box.setValue(val);
        // String.matches tests the whole string, so the pattern accepts only strings made entirely
        // of digits, including the empty string.
        if (filter != null) box.setFilter(s -> s.matches(filter));
        addRenderableWidget(box);
        return box;
    }

    /**
     * Each numeric field is applied only if it parses and falls in range; otherwise the config
     * keeps its old value without notice. For example, a duration of 10 (below 20) is ignored, a
     * proximity of 0 or 65 is ignored, and an empty cooldown throws and is skipped.
     */
    private void onSave() {
        CinematicBeaconConfig.Config cfg = CinematicBeaconConfig.getConfig();
        try {
            int d = Integer.parseInt(durationBox.getValue().trim());
            if (d >= 20) cfg.durationTicks = d;
        } catch (NumberFormatException ignored) {}
        try {
            // Parsed as long to match cooldownTicks; the 8-digit limit also keeps the int fields
            // well below overflow.
            long c = Long.parseLong(cooldownBox.getValue().trim());
            if (c >= 0) cfg.cooldownTicks = c;
        } catch (NumberFormatException ignored) {}
        try {
            int pr = Integer.parseInt(proximityBox.getValue().trim());
            if (pr >= 1 && pr <= 64) cfg.proximity = pr;
        } catch (NumberFormatException ignored) {}
        // The numeric settings stay on the client; the packet below carries only position,
        // dimension, name, redstone mode and music.
        CinematicBeaconConfig.save(cfg);

        ResourceLocation dim = Minecraft.getInstance().level.dimension().location();
        // Name and music are sent exactly as typed, including empty strings.
        ModNetwork.sendToServer(new SetBeaconPacket(pos, dim, nameBox.getValue(), redstoneMode, musicBox.getValue()));
        Minecraft.getInstance().setScreen(null);
    }

    @Override
    public boolean isPauseScreen() { return true; }

    /**
     * The empty override skips the default background, so render's own dim fill is the only
     * darkening.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No fullscreen blur; a light dim keeps config visible
    }

    /**
     * Draw order matters: dim, panel, title and labels go first, super.render then draws the
     * widgets on top, and the hint is drawn last.
     */
    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        int W = this.width;
        int H = this.height;

        // Light dim; do not blur
        g.fill(0, 0, W, H, 0x55000000);

        // Centered fixed-size panel
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xCC0A0E14);
        g.renderOutline(panelX, panelY, panelW, panelH, 0x88CCAA66);

        // Title
        Component title = Component.translatable("gui.renribex.beacon.title");
        int tw = this.font.width(title);
        g.drawString(this.font, title, panelX + (panelW - tw) / 2, panelY + 18, 0xFFE8C877);

        // Labels + fields
        drawLabel(g, "gui.renribex.beacon.name", nameY);
        drawLabel(g, "gui.renribex.beacon.duration", row1Y);
        drawLabel(g, "gui.renribex.beacon.cooldown", row2Y);
        drawLabel(g, "gui.renribex.beacon.proximity", row3Y);
        drawLabel(g, "gui.renribex.beacon.redstone", rowRedY);
        drawLabel(g, "gui.renribex.beacon.music", rowMusicY);
        // Render EditBox widgets now
        super.render(g, mx, my, partial);

        // Hint below music: available music; truncate to fit
        int hintY = rowMusicY + bh + 6;
        // When music files exist, the hint lists them joined by commas after the translated
        // prefix; in either case the text is cut to panelW - 40 pixels so it never runs past the
        // panel.
        List<String> files = CinematicMusic.listFolderFiles();
        Component hint;
        if (!files.isEmpty()) {
            String joined = String.join(", ", files);
            hint = Component.literal(this.font.substrByWidth(
                Component.translatable("message.renribex.cine.available").append(Component.literal(joined)),
                panelW - 40).getString());
        } else  {
            hint = Component.translatable("gui.renribex.beacon.music_tip");
            hint = Component.literal(this.font.substrByWidth(hint, panelW - 40).getString());
        }
        g.drawString(this.font, hint, panelX + 20, hintY, 0x77A0C0);
    }

    private void drawLabel(GuiGraphics g, String key, int y) {
        Component lbl = Component.translatable(key);
        int maxW = bx - panelX - 28;
        // The offset y + 6 centers 8-pixel-high text in a 20-pixel row, since (20 - 8) / 2 = 6.
        g.drawString(this.font, lbl, panelX + 20, y + 6, 0xE8DCC8);
    }

    /** Reusable lightweight panel button. */
    private static class PanelButton extends AbstractWidget {
        /**
         * Runs on a left click inside the button's bounds.
         */
        private final Runnable action;
        public PanelButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }
        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // Hover changes fill, border and text colour together.
            int bg = this.isHovered ? 0xCC222A33 : 0x99101620;
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            int border = this.isHovered ? 0xFFCCAA66 : 0xFF554433;
            g.renderOutline(getX(), getY(), width, height, border);
            int col = this.isHovered ? 0xFFEEDDBB : 0xE8DCC8;
            // (height - 8) / 2 centers 8-pixel text vertically; for the 28-pixel bottom buttons
            // that is 10.
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, col);
        }
        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Handling the click here runs the action directly; other mouse buttons, or clicks
            // outside the bounds, return false so other widgets can receive the event.
            if (button == 0 && isMouseOver(mx, my)) {
                action.run();
                return true;
            }
            return false;
        }
        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
    }
}
