// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A line of display text; the stand-in keeps its plain characters. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** The plain characters of this sequence. */
    String text();

    static FormattedCharSequence forward(String text, Style style) {
        return () -> text;
    }
}
