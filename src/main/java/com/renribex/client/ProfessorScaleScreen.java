/*
 * Lets the player resize one professor's model with a horizontal slider, previewing the change on
 * the client and sending each new scale to the server. init resolves the entity from its id,
 * centres a panel, seeds the slider from the entity's current scale, and adds reset and done
 * buttons. Every slider move and every reset goes through applyScale. applyScale sets the client
 * entity's scale and sends a SetProfessorScalePacket. render dims the game, draws the panel, title
 * and a live scale and height readout, then lets super.render draw the widgets on top.
 */
package com.renribex.client;

import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.network.ModNetwork;
import com.renribex.network.SetProfessorScalePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 教授体型编辑 GUI —— 用滑块调整模型缩放，并同步到服务端。
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorScaleScreen extends Screen {

    /**
     * Kept so init can resolve the entity again and so packets still name the target when the
     * client lookup fails.
     */
    private final int entityId;
    /**
     * Null when the id does not resolve to a SmilingProfessorEntity; applyScale then skips the
     * local preview but still sends the packet.
     */
    private SmilingProfessorEntity entity;

    // 滑块值：value(0~1) ↔ scale = 0.10 + value × 1.40
    private ScaleSlider slider;

    /**
     * Panel geometry is computed in init and read by render each frame, so both agree after a
     * resize.
     */
    private int panelX, panelY, panelW, panelH;
    /**
     * Slider bounds, used only while building widgets in init.
     */
    private int bx, by, bw, bh;

    public ProfessorScaleScreen(int entityId) {
        super(Component.translatable("gui.renribex.professor_scale.title"));
        this.entityId = entityId;
    }

    @Override
    public void init() {
        super.init();
        // init runs again after a window resize, so the entity is looked up again each time rather
        // than cached once.
        Entity e = Minecraft.getInstance().level.getEntity(entityId);
        this.entity = (e instanceof SmilingProfessorEntity p) ? p : null;

        // 独立面板，居中
        int W = this.width, H = this.height;
        // The panel is capped at 360 by 200 and keeps a 20 px margin on each side of small
        // windows, e.g. a width of 300 gives panelW 260.
        panelW = Math.min(360, W - 40);
        panelH = Math.min(200, H - 40);
        panelX = (W - panelW) / 2;
        panelY = (H - panelH) / 2;

        // A missing entity starts the slider at 0.65, the same value the reset button applies.
        float cur = (entity != null) ? entity.getModelScale() : 0.65F;
        // Inverse of scale = 0.10 + value × 1.40, e.g. 0.65 gives 0.55 / 1.4 ≈ 0.393. The slider
        // clamps this to 0..1, so scales outside 0.10–1.50 pin the knob to an end.
        double initial = (cur - 0.1F) / 1.4F;

        // The track is inset 30 px from each panel edge.
        bw = panelW - 60;
        bh = 18;
        bx = panelX + 30;
        by = panelY + 66;
        // Registering it as a renderable widget lets super.render draw it and routes mouse events
        // to it.
        slider = new ScaleSlider(bx, by, bw, bh, initial);
        addRenderableWidget(slider);

        // 底部两个文字按钮：重置 / 完成
        int btnY = panelY + panelH - 44;
        // Two buttons share the panel width, less 20 px outer margins and a 10 px gap. For panelW
        // 360, btnW is 155, reset sits at +20 and done at +185, ending at +340.
        int btnW = (panelW - 50) / 2;
        int resetX = panelX + 20;
        int doneX = resetX + btnW + 10;
        addRenderableWidget(new TextButton(resetX, btnY, btnW, 28,
                Component.translatable("gui.renribex.professor_scale.reset"),
                this::onReset));
        // Done only closes the screen, because each change has already been sent to the server.
        addRenderableWidget(new TextButton(doneX, btnY, btnW, 28,
                Component.translatable("gui.renribex.professor_scale.done"),
                () -> Minecraft.getInstance().setScreen(null)));
    }

    /**
     * The knob moves first so that the readout and the knob match the value that is then sent.
     */
    private void onReset() {
        slider.setValueFromScale(0.65F);
        applyScale(0.65F);
    }

    private void applyScale(float s) {
        if (entity != null) entity.setModelScale(s); // 客户端立即预览
        // Sent even when the client entity is null.
        ModNetwork.sendToServer(new SetProfessorScalePacket(entityId, s));
    }

    @Override
    public boolean isPauseScreen() { return true; }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // 不调用 super，避免原版的全屏背景模糊
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        // Without a font only the widgets are drawn, with no overlay or panel.
        if (font == null) { super.render(g, mx, my, partial); return; }

        int W = this.width, H = this.height;

        // 半透明半黑蒙版（只压暗游戏画面）
        g.fill(0, 0, W, H, 0x55000000);

        // 独立面板
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xCC0A0E14);
        g.renderOutline(panelX, panelY, panelW, panelH, 0x88CCAA66);

        // 顶部标题
        Component title = Component.translatable("gui.renribex.professor_scale.title");
        int tx = panelX + panelW / 2 - font.width(title) / 2;
        g.drawString(font, title, tx, panelY + 18, 0xFFE8C877);

        // 中部显示倍率 + 估算高度
        float cur = slider.currentScale();
        // Height is estimated as scale × 4.15 blocks, e.g. 0.65 gives about 2.70.
        Component info = Component.literal(String.format(
                "缩放 %.2f×   ≈ 高度 %.2f 格（史蒂夫 1.80 格）", cur, cur * 4.15f));
        int ix = panelX + panelW / 2 - font.width(info) / 2;
        g.drawString(font, info, ix, panelY + 44, 0xE8DCC8);

        // Called last so the slider and buttons draw over the panel fill.
        super.render(g, mx, my, partial);
    }

    // ────────────────────────────────────────────────────────────────────────────
    // 滑块
    // ────────────────────────────────────────────────────────────────────────────

    private class ScaleSlider extends AbstractWidget {
        /**
         * Normalised knob position, kept within 0..1 by the constructor, setValueFromScale and
         * setFromMouse.
         */
        private double value;
        private boolean dragging = false;

        ScaleSlider(int x, int y, int w, int h, double initial) {
            super(x, y, w, h, Component.empty());
            this.value = Math.max(0.0, Math.min(1.0, initial));
        }

        void setValueFromScale(float s) {
            // Only moves the knob and sends nothing; callers must call applyScale themselves.
            this.value = (s - 0.1F) / 1.4F;
            this.value = Math.max(0.0, Math.min(1.0, this.value));
        }

        float currentScale() {
            // value 0 gives 0.10 and value 1 gives 1.50.
            return (float) (0.1F + 1.4F * value);
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int midY = this.getY() + this.height / 2;
            // 轨道
            g.fill(this.getX(), midY - 2, this.getX() + this.width, midY + 2, 0xFF2A2A2A);
            // 滑块
            int kx = (int) (this.getX() + value * this.width);
            g.fill(kx - 5, this.getY(), kx + 5, this.getY() + this.height,
                    this.isHovered ? 0xFFEEDDBB : 0xFFCCAA66);
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Only a left click inside the slider's bounds starts a drag, and that click moves the
            // knob straight away.
            if (button == 0 && this.isMouseOver(mx, my)) {
                dragging = true;
                setFromMouse(mx);
                return true;
            }
            return false;
        }

        @Override
        public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
            // A drag keeps following the mouse even outside the widget, because setFromMouse
            // clamps the position.
            if (dragging && button == 0) {
                setFromMouse(mx);
                return true;
            }
            return false;
        }

        @Override
        public boolean mouseReleased(double mx, double my, int button) {
            // Releasing the left button anywhere ends the drag.
            if (button == 0) {
                dragging = false;
            }
            return super.mouseReleased(mx, my, button);
        }

        private void setFromMouse(double mx) {
            // E.g. x 100, width 300 and mouse x 250 give v 0.5, so scale 0.80. Every drag event
            // sends a packet.
            double v = (mx - this.getX()) / this.width;
            value = Math.max(0.0, Math.min(1.0, v));
            // 滑块动到 → 立刻把缩放同步给客户端 + 服务端
            applyScale(currentScale());
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }
    }

    // ── 文字按钮（无贴图，纯填色 + 描边） ─────────────────────
    private static class TextButton extends AbstractWidget {
        /**
         * Run on a left click inside the button's bounds.
         */
        private final Runnable action;
        TextButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }
        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // Hover swaps the fill, the outline and the text colour together.
            int bg = isHovered ? 0xCC222A33 : 0x99101620;
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            g.renderOutline(getX(), getY(), width, height, isHovered ? 0xFFCCAA66 : 0xFF554433);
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
            this.defaultButtonNarrationText(output);
        }
    }
}
