// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

/**
 * Chat text: a literal or a translation key with arguments, a style and appended parts.
 * No language is loaded, so a translation shows its key, as the game does for a missing entry;
 * toString() also shows the arguments.
 */
public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    /** This part's own text, without siblings. */
    String contentsString();

    MutableComponent copy();

    default String getString() {
        StringBuilder b = new StringBuilder(contentsString());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }

    /** The text as one display line. */
    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString(), getStyle());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
