// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Plain metrics, no glyphs: every character is 6 px wide (a space 4), lines 9 px high. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            w += text.codePointAt(i) == ' ' ? 4 : 6;
        }
        return w;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest prefix no wider than maxWidth. */
    private String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        int i = 0;
        while (i < text.length()) {
            int next = text.offsetByCodePoints(i, 1);
            w += text.codePointAt(i) == ' ' ? 4 : 6;
            if (w > maxWidth) break;
            i = next;
        }
        return text.substring(0, i);
    }

    public Component substrByWidth(Component text, int maxWidth) {
        return Component.literal(plainSubstrByWidth(text.getString(), maxWidth));
    }

    /** Wraps at spaces (or inside a word longer than a line) so no line is wider than maxWidth. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        Style style = text.getStyle();
        for (String para : text.getString().split("\n", -1)) {
            String rest = para;
            while (width(rest) > maxWidth && maxWidth > 0) {
                String head = plainSubstrByWidth(rest, maxWidth);
                int cut = head.lastIndexOf(' ');
                if (cut <= 0) cut = Math.max(1, head.length());
                lines.add(FormattedCharSequence.forward(rest.substring(0, cut), style));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(FormattedCharSequence.forward(rest, style));
        }
        return lines;
    }
}
