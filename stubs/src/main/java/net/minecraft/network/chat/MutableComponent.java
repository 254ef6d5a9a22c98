// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

/** The one Component implementation: literal text or a translation key with arguments. */
public class MutableComponent implements Component {
    /**
     * The game's MutableComponent compares by contents, style and siblings; this stub keeps
     * Object's identity equality.
     */
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String contentsString() {
        return text != null ? text : key;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) {
        return append(Component.literal(s));
    }

    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    /**
     * The game's copy puts the same sibling components into a new list; this stub copies each
     * sibling.
     */
    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args.clone());
        c.style = style;
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(contentsString());
        if (key != null && args.length > 0) {
            b.append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) b.append(", ");
                b.append(args[i]);
            }
            b.append(')');
        }
        for (Component c : siblings) b.append(c);
        return b.toString();
    }
}
