// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A long argument within bounds. */
public class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Brigadier also offers longArg() and longArg(min); this stub has only the two-bound form.
     */
    public static LongArgumentType longArg(long min, long max) {
        return new LongArgumentType(min, max);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long v = reader.readLong();
        if (v < minimum) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, start, "Long must not be less than " + minimum + ", found " + v);
        }
        if (v > maximum) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, start, "Long must not be more than " + maximum + ", found " + v);
        }
        return v;
    }
}
