/*
 * Builds one button per registered model variant, stacked and centred, with the variant currently
 * chosen for the professor marked. The professor is looked up by entity id each time it is needed
 * rather than held, so a despawned or unloaded entity simply yields null. Clicking a button stores
 * the choice in the client-side selection map and reopens the character screen.
 */
package com.renribex.client;

import com.renribex.entity.SmilingProfessorEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Picker for the professor's geometry. Lists every registered
 * {@link ProfessorModelVariant}; selecting one updates the client-side
 * {@link ProfessorModelSelection} and returns to
 * {@link ProfessorCharacterScreen}.
 */
@OnlyIn(Dist.CLIENT)
public class ProfessorModelScreen extends Screen {

    /**
     * Network id of the professor; only used to look the entity up in the client level.
     */
    private final int entityId;

    public ProfessorModelScreen(int entityId) {
        super(Component.translatable("gui.renribex.professor.model.title"));
        this.entityId = entityId;
    }

    /**
     * Returns null when there is no client level, the id is not loaded, or it names another entity
     * type.
     */
    private SmilingProfessorEntity getEntity() {
        if (minecraft == null || minecraft.level == null) return null;
        Entity e = minecraft.level.getEntity(entityId);
        return e instanceof SmilingProfessorEntity p ? p : null;
    }

    @Override
    public void init() {
        super.init();
        int W = this.width;
        // Example: a 350-wide screen gives bw = min(320, 270) = 270 and bx = 40; on wider screens
        // the width caps at 320.
        int bw = Math.min(320, W - 80);
        int bh = 36;
        int bx = (W - bw) / 2;
        int n = ProfessorModelVariants.all().size();
        // Each row takes bh + 12 = 48 pixels; with one variant and height 270, startY = 135 - 24 =
        // 111, centring the stack vertically.
        int startY = this.height / 2 - (n * (bh + 12)) / 2;

        SmilingProfessorEntity prof = getEntity();
        // Without an entity the default id is marked as current.
        String current = prof != null ? ProfessorModelSelection.getVariant(prof).id() : "default";

        int i = 0;
        for (ProfessorModelVariant v : ProfessorModelVariants.all()) {
            final String id = v.id();
            boolean selected = id.equals(current);
            Component label = Component.translatable(v.displayNameKey());
            this.addRenderableWidget(new ModelButton(bx, startY + i * (bh + 12), bw, bh,
                    label, selected,
                    () -> {
                        // The entity is looked up again at click time; if it is gone, setVariant
                        // returns without storing anything, but the character screen still opens.
                        SmilingProfessorEntity p = getEntity();
                        ProfessorModelSelection.setVariant(p, id);
                        // Return to the character screen.
                        if (this.minecraft != null) {
                            this.minecraft.setScreen(new ProfessorCharacterScreen(entityId));
                        }
                    }));
            i++;
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The dim is drawn in render instead.
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        int W = this.width;
        int H = this.height;
        g.fill(0, 0, W, H, 0xCC000000);

        int n = ProfessorModelVariants.all().size();
        g.drawCenteredString(Minecraft.getInstance().font,
                Component.translatable("gui.renribex.professor.model.title"),
                W / 2, this.height / 2 - (n * 48) / 2 - 28, 0xFFEEDDBB);

        super.render(g, mx, my, partial);
    }

    private static class ModelButton extends AbstractWidget {
        private final Runnable action;
        private final boolean selected;

        ModelButton(int x, int y, int w, int h, Component msg, boolean selected, Runnable action) {
            super(x, y, w, h, msg);
            this.action = action;
            this.selected = selected;
        }

        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // The selected look overrides hover, so the current variant keeps its highlighted fill
            // whether or not the cursor is over it.
            int bg = selected ? 0xCC553322 : (this.isHovered() ? 0xCC223344 : 0x99101822);
            g.fill(getX(), getY(), getX() + width, getY() + height, bg);
            g.renderOutline(getX(), getY(), width, height,
                    selected ? 0xFFCCAA66 : this.isHovered() ? 0xFFCCAA66 : 0xFF554433);
            int col = selected ? 0xFFEEDDBB : (this.isHovered() ? 0xFFEEDDBB : 0xE8DCC8);
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2, col);
            if (selected) {
                // The current-marker is drawn left-aligned 8 pixels in, on the same baseline as
                // the centred label.
                g.drawString(Minecraft.getInstance().font,
                        Component.translatable("gui.renribex.professor.model.current"),
                        getX() + 8, getY() + (height - 8) / 2, 0xFFB8E986);
            }
        }

        public boolean mouseClicked(double mx, double my, int button) {
            if (button == 0 && this.isMouseOver(mx, my)) {
                action.run();
                return true;
            }
            return false;
        }

        protected void updateWidgetNarration(NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }
    }
}
