/*
 * Static helper that draws the translated Escape hint centred near the top of a screen; the
 * farewell and feed result screens both use it.
 */
package com.renribex.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ProfessorEscHint {
    private static final int Y = 10;
    private static final int COLOR = 0xFFB0B0B0;

    private ProfessorEscHint() {
    }

    public static void draw(GuiGraphics g, Font font, int width) {
        g.drawCenteredString(font, Component.translatable("gui.renribex.esc_hint"), width / 2, Y, COLOR);
    }
}
