// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

/** The source and the parsed arguments of one command run. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments = new HashMap<>();

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    /**
     * Brigadier has no such setter; its contexts are built by CommandContextBuilder.
     */
    public void putArgument(String name, Object value) {
        arguments.put(name, value);
    }


    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Unlike Brigadier, byte, short and char aren't boxed, so asking for them fails here.
        Class<?> boxed = clazz == int.class ? Integer.class : clazz == long.class ? Long.class
                : clazz == boolean.class ? Boolean.class : clazz == double.class ? Double.class
                : clazz == float.class ? Float.class : clazz;
        if (!boxed.isInstance(v)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + v.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) v;
    }
}
