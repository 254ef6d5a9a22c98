// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour and bold/italic of a text part. Immutable. */
public final class Style {
    public static final Style EMPTY = new Style(null, false, false);

    private final ChatFormatting color;
    private final boolean bold;
    private final boolean italic;

    private Style(ChatFormatting color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold, italic);
    }

    /** Applies a colour (replacing the colour) or a format; RESET clears. */
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        if (f.isColor()) return new Style(f, bold, italic);
        if (f == ChatFormatting.BOLD) return new Style(color, true, italic);
        if (f == ChatFormatting.ITALIC) return new Style(color, bold, true);
        return this;
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + "}";
    }
}
