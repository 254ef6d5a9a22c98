/*
 * Shows a non-pausing menu of actions for one professor. init builds the buttons from the entity's
 * state: set home and escort start or end appear only at affection 25 or more, and the
 * ammo-support toggle always appears. Set home and the escort buttons send their packet, set
 * sentAction and close the screen. Closing any other way makes removed send
 * EndProfessorDialoguePacket. The ammo toggle sends its packet, flips a locally cached flag and
 * rebuilds the widgets without closing.
 */
package com.renribex.client;

import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.network.EndProfessorDialoguePacket;
import com.renribex.network.ModNetwork;
import com.renribex.network.ProfessorAmmoTogglePacket;
import com.renribex.network.ProfessorEscortEndPacket;
import com.renribex.network.ProfessorEscortStartPacket;
import com.renribex.network.ProfessorSetHomeSelectPacket;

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
 * 教授对话选项。非暂停（游戏继续）。
 *
 * 选项：设置家的位置、开始/结束护送（好感 ≥ 25 解锁）、开/关子弹支援
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorTalkOptionsScreen extends Screen {

    private final int entityId;
    /** 是否已通过按钮发送动作包（避免 removed 重复发结束包）。 */
    private boolean sentAction = false;
    /**
     * Null until the first init. After that it survives rebuildWidgets, so the toggle label
     * follows local clicks rather than the entity's synced state.
     */
    private Boolean ammoExempt = null; // 缓存教授当前状态，用于切换

    public ProfessorTalkOptionsScreen(int entityId) {
        super(Component.translatable("professor.renribex.talk.title"));
        this.entityId = entityId;
    }

    private SmilingProfessorEntity getEntity() {
        if (minecraft == null || minecraft.level == null) return null;
        Entity e = minecraft.level.getEntity(entityId);
        return (e instanceof SmilingProfessorEntity p) ? p : null;
    }

    @Override
    public void init() {
        super.init();
        int W = this.width;
        // Capped at 280 px, leaving at least 60 px on each side.
        int bw = Math.min(280, W - 120);
        int bh = 36;
        int bx = (W - bw) / 2;
        // Rows start 90 px above centre, and the title is drawn just above them at centre minus
        // 100.
        int by = this.height / 2 - 90;

        SmilingProfessorEntity prof = getEntity();

        // 设置家的位置（好感 ≥ 25 解锁）
        if (prof != null && prof.getAffection() >= 25f) {
            addRenderableWidget(new OptionButton(bx, by, bw, bh,
                    Component.translatable("professor.renribex.talk.home"),
                    this::askHome));

            // 护送
            boolean escorting = (prof != null) && prof.isEscorting();
            // The escort label is read once at init; either escort button closes the screen, so it
            // never needs refreshing.
            if (!escorting) {
                addRenderableWidget(new OptionButton(bx, by + 50, bw, bh,
                        Component.translatable("gui.renribex.professor.escort_start"),
                        this::askEscortStart));
            } else {
                addRenderableWidget(new OptionButton(bx, by + 50, bw, bh,
                        Component.translatable("gui.renribex.professor.escort_end"),
                        this::askEscortEnd));
            }
        }

        // 开/关自己的子弹支援：按钮显示相反动作，下包后 rebuildWidgets() 刷新文本
        if (ammoExempt == null) ammoExempt = (prof != null) ? prof.isAmmoExempt() : false;
        // The ammo button takes the first row when the gated options are hidden, otherwise the
        // third row at +100.
        int ammoY = (prof != null && prof.getAffection() >= 25f) ? by + 100 : by;
        addRenderableWidget(new OptionButton(bx, ammoY, bw, bh,
                Component.translatable(ammoExempt ? "gui.renribex.professor.ammo_give"
                                                  : "gui.renribex.professor.ammo_stop"),
                this::toggleAmmo));
    }

    private void toggleAmmo() {
        ModNetwork.sendToServer(new ProfessorAmmoTogglePacket(entityId));
        // Flips the cached flag, e.g. false becomes true; a null flag is treated as false and
        // becomes true.
        ammoExempt = (ammoExempt == null) || !ammoExempt;
        // rebuildWidgets clears the widgets and runs init again; ammoExempt is no longer null, so
        // it is not re-read from the entity.
        rebuildWidgets(); // 用新状态刷新按钮文本
    }

    private void askHome() {
        // Set before setScreen(null), because closing calls removed, which checks this flag.
        sentAction = true;
        ModNetwork.sendToServer(new ProfessorSetHomeSelectPacket(entityId));
        if (minecraft != null) minecraft.setScreen(null);
    }

    private void askEscortStart() {
        sentAction = true;
        ModNetwork.sendToServer(new ProfessorEscortStartPacket(entityId));
        if (minecraft != null) minecraft.setScreen(null);
    }

    private void askEscortEnd() {
        sentAction = true;
        ModNetwork.sendToServer(new ProfessorEscortEndPacket(entityId));
        if (minecraft != null) minecraft.setScreen(null);
    }

    @Override
    public void removed() {
        // Runs when this screen is closed or replaced.
        super.removed();
        // 未选择任何动作就关闭时，通知服务器结束对话
        if (minecraft != null && !sentAction) {
            ModNetwork.sendToServer(new EndProfessorDialoguePacket(entityId));
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // intentionally empty
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        if (font == null) { super.render(g, mx, my, partial); return; }

        int W = this.width;
        g.fill(0, 0, W, this.height, 0x55000000);

        // 简短标题
        Component title = Component.translatable("professor.renribex.talk.title");
        g.drawCenteredString(font, title, W / 2, this.height / 2 - 100, 0xFFE8C877);

        super.render(g, mx, my, partial);
    }

    /**
     * Same flat look as the other screens' buttons; a left click inside the bounds runs the
     * action.
     */
    private static class OptionButton extends AbstractWidget {
        private final Runnable action;
        OptionButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }
        @Override public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int bg = isHovered ? 0xCC223344 : 0x99101822;
            g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, bg);
            g.renderOutline(this.getX(), this.getY(), this.width, this.height,
                    isHovered ? 0xFFCCAA66 : 0xFF554433);
            g.drawCenteredString(Minecraft.getInstance().font, this.getMessage(),
                    this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2,
                    isHovered ? 0xFFEEDDBB : 0xE8DCC8);
        }
        @Override public boolean mouseClicked(double mx, double my, int button) {
            if (button == 0 && this.isMouseOver(mx, my)) { action.run(); return true; }
            return false;
        }
        @Override protected void updateWidgetNarration(NarrationElementOutput output) { this.defaultButtonNarrationText(output); }
    }
}
