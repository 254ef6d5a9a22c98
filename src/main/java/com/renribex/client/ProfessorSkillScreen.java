/*
 * Shows a professor's proficiency, derived from its kill count and recomputed every frame. render
 * resolves the entity by id and asks ProfessorSkillProgress for the level, max level, damage
 * multiplier, progress fraction and next threshold. It draws them in a fixed-size panel with
 * milestone ticks and lines showing whether the level 1 and level 2 features are unlocked. The
 * only widget is a back button that opens ProfessorCharacterScreen for the same entity id.
 */
package com.renribex.client;

import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.ProfessorSkillProgress;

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
 * Professor skill / proficiency viewer.
 *
 * Shows the Professor's kill count as a proficiency bar: integer
 * level (0..{@link ProfessorSkillProgress#maxLevel()}), a fractional progress bar
 * to the next level, the damage multiplier, and which Lv features are
 * unlocked. The screen does not pause the game.
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorSkillScreen extends Screen {

    /** Panel size in GUI pixels, centred on the screen. */
    private static final int PANEL_W = 300;
    /**
     * Tall enough for the rows down to py+160 and the back button from py+176 to py+192.
     */
    private static final int PANEL_H = 202;

    /**
     * Only the id is stored; the entity is fetched again on every frame.
     */
    private final int entityId;

    public ProfessorSkillScreen(int entityId) {
        super(Component.translatable("gui.renribex.professor.skill.title"));
        this.entityId = entityId;
    }

    /**
     * Returns null when the client or level is absent, or the id resolves to another entity type;
     * render then treats the kill count as 0.
     */
    private SmilingProfessorEntity getEntity() {
        if (this.minecraft == null || this.minecraft.level == null) return null;
        Entity e = this.minecraft.level.getEntity(this.entityId);
        return (e instanceof SmilingProfessorEntity p) ? p : null;
    }

    @Override
    protected void init() {
        super.init();
        // Same centring formula as render, so the button lines up with the panel drawn each frame.
        int px = (this.width - PANEL_W) / 2;
        int py = (this.height - PANEL_H) / 2;
        // Centred, 100 px wide, with its bottom edge 10 px above the panel's bottom edge.
        this.addRenderableWidget(new MiniButton(
                px + PANEL_W / 2 - 50, py + PANEL_H - 26, 100, 16,
                Component.translatable("gui.renribex.professor.skill.back"),
                () -> {
                    // Replaces this screen instead of closing it.
                    if (this.minecraft != null) this.minecraft.setScreen(new ProfessorCharacterScreen(entityId));
                }));
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // 不调用 super；压暗在 render 中自行绘制。
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        if (font == null) { super.render(g, mx, my, partial); return; }

        g.fill(0, 0, this.width, this.height, 0x55000000);

        SmilingProfessorEntity prof = getEntity();
        // A missing entity shows the figures for 0 kills.
        int kills = (prof != null) ? prof.getSkillKills() : 0;
        int level = ProfessorSkillProgress.levelOf(kills);
        int maxLevel = ProfessorSkillProgress.maxLevel();
        // The multiplier depends only on the integer level, not on progress within it.
        float mult = ProfessorSkillProgress.damageMultiplier(level);

        int px = (this.width - PANEL_W) / 2;
        int py = (this.height - PANEL_H) / 2;
        int cx = px + PANEL_W / 2;

        g.fill(px, py, px + PANEL_W, py + PANEL_H, 0xE00A0E14);
        g.renderOutline(px, py, PANEL_W, PANEL_H, 0x88CCAA66);

        // 标题
        g.drawCenteredString(font, Component.translatable("gui.renribex.professor.skill.title"), cx, py + 10, 0xFFD8A0);

        // 击杀数
        g.drawCenteredString(font,
                Component.translatable("gui.renribex.professor.skill.kills", kills),
                cx, py + 30, 0xFFF2E8D5);

        // ── 熟练度进度条 ────────────────────────────────────────────
        int barX = px + 18, barW = PANEL_W - 36;
        int barY = py + 54, barH = 10;
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF1A1A1A);          // 槽
        float prog = ProfessorSkillProgress.progress(kills);
        // The fill width is truncated, e.g. barW 264 at progress 0.5 gives 132 px. The percentage
        // label is also truncated, so 0.999 shows 99%.
        int filled = (int) (barW * prog);
        // A zero-width fill is skipped, so an empty bar shows only the dark slot.
        if (filled > 0) g.fill(barX, barY, barX + filled, barY + barH, 0xFFB08A3E); // 填充
        // Drawn after the fill so the outline stays visible over it.
        g.renderOutline(barX, barY, barW, barH, 0x66CCAA66);               // 描边
        // 进度百分比
        g.drawString(font, (int) (prog * 100) + "%", barX + barW + 4, barY + 1, 0xFFE8DCC8);
        // 里程碑刻度
        int tickY = barY + barH + 3;
        // Tick i sits at (i+1)/n of the bar, so the last tick lands on the right end. For n 4 and
        // barW 264, ticks fall at 66, 132, 198 and 264. A tick lights once kills reach that
        // milestone, independent of the bar fill.
        int n = ProfessorSkillProgress.MILESTONES.length;
        for (int i = 0; i < n; i++) {
            int tx = barX + Math.round((float) (i + 1) / n * barW);
            boolean reached = kills >= ProfessorSkillProgress.MILESTONES[i];
            g.fill(tx - 1, tickY, tx + 1, tickY + 6, reached ? 0xFFFFD8A0 : 0xFF3A3A3A);
        }

        // 下一等级阈值 / 满级
        int next = ProfessorSkillProgress.nextThreshold(level);
        // A negative threshold is read as max level; otherwise the line shows the threshold and
        // the kills still needed.
        Component nextLine = (next < 0)
                ? Component.translatable("gui.renribex.professor.skill.maxed")
                : Component.translatable("gui.renribex.professor.skill.next", next, next - kills);
        g.drawCenteredString(font, nextLine, cx, tickY + 12, 0xFFCFC4B0);

        // ── 伤害倍率 ────────────────────────────────────────────────
        Component dmgLine = Component.translatable("gui.renribex.professor.skill.damage",
                String.format("%.2f", mult), Math.round((mult - 1f) * 100));
        // The multiplier is shown with two decimals next to its bonus percent, rounded, e.g. 1.25
        // shows as 1.25 and 25.
        g.drawCenteredString(font, dmgLine, cx, py + 100, 0xFFFF9E6F);

        // ── 等级 ────────────────────────────────────────────────────
        g.drawCenteredString(font,
                Component.translatable("gui.renribex.professor.skill.level", level, maxLevel),
                cx, py + 118, 0xFFB9C7D6);

        // ── 高级功能解锁提示（Lv1 / Lv2）──────────────────────────────
        g.drawCenteredString(font, Component.translatable("gui.renribex.professor.skill.hint"),
                cx, py + 132, 0xFF8A8F98);
        // The blade line unlocks at level 1 and below it the smash line at level 2; each switches
        // both its text key and its colour.
        boolean bladeUnlocked = level >= 1;
        g.drawCenteredString(font,
                Component.translatable(bladeUnlocked ? "gui.renribex.professor.skill.blade.on"
                        : "gui.renribex.professor.skill.blade.off"),
                cx, py + 146, bladeUnlocked ? 0xFF8BD4FF : 0xFF6A6F78);
        boolean smashUnlocked = level >= 2;
        g.drawCenteredString(font,
                Component.translatable(smashUnlocked ? "gui.renribex.professor.skill.smash.on"
                        : "gui.renribex.professor.skill.smash.off"),
                cx, py + 160, smashUnlocked ? 0xFFFFC07A : 0xFF6A6F78);

        // Drawn last so the back button sits over the panel.
        super.render(g, mx, my, partial);
    }

    // ── mini back button ────────────────────────────────────────────────
    private static class MiniButton extends AbstractWidget {
        private final Runnable action;
        MiniButton(int x, int y, int w, int h, Component msg, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
        }
        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int bg = isHovered ? 0xCC223344 : 0x99101822;
            g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, bg);
            g.renderOutline(this.getX(), this.getY(), this.width, this.height,
                    isHovered ? 0xFFCCAA66 : 0xFF554433);
            g.drawCenteredString(Minecraft.getInstance().font, this.getMessage(),
                    this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2,
                    isHovered ? 0xFFEEDDBB : 0xE8DCC8);
        }
        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Only a left click inside the bounds runs the action.
            if (button == 0 && this.isMouseOver(mx, my)) { action.run(); return true; }
            return false;
        }
        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) { this.defaultButtonNarrationText(output); }
    }
}
