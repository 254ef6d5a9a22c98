// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.neoforge.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A built tree of config values. The values are readable only once the spec is loaded
 * (for a SERVER config: when the server starts); before that get() throws, as in the game.
 */
public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values.values()) {
            v.spec = this;
        }
    }

    /** Loads the spec from raw values by dotted path (as read from its file); a missing or invalid value gets its default. */
    public void acceptConfig(Map<String, Object> raw) {
        for (Map.Entry<String, ConfigValue<?>> e : values.entrySet()) {
            e.getValue().load(raw.get(e.getKey()));
        }
        loaded = true;
    }

    public static class Builder {
        private final Deque<String> path = new ArrayDeque<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> pendingComment = new ArrayList<>();

        public Builder comment(String... comment) {
            pendingComment.addAll(List.of(comment));
            return this;
        }

        /**
         * A comment given before push is dropped here, while NeoForge's builder keeps it as the
         * comment of the new section.
         */
        public Builder push(String name) {
            pendingComment.clear();
            path.addLast(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop more elements than are pushed");
            }
            path.removeLast();
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(name, new ListValue<T>(defaultValue, elementValidator));
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            String key = path.isEmpty() ? name : String.join(".", path) + "." + name;
            if (values.containsKey(key)) {
                throw new IllegalArgumentException("Config value " + key + " defined twice");
            }
            value.path = key;
            value.comment = String.join("\n", pendingComment);
            pendingComment.clear();
            values.put(key, value);
            return value;
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Config spec built with unclosed sections: " + path);
            }
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }

    public static class ConfigValue<T> {
        final T defaultValue;
        ModConfigSpec spec;
        String path;
        String comment;
        T value;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
        }

        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }

        public String getPath() {
            return path;
        }

        /** Sets the value from its raw form; a missing or invalid raw value gives the default. */
        void load(Object raw) {
            T v = raw == null ? null : convert(raw);
            value = v == null ? defaultValue : v;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            if (!(raw instanceof Number n)) {
                return null;
            }
            double d = n.doubleValue();
            // An out-of-range number falls back to the default here, while NeoForge corrects it to
            // the nearest bound. With range 0 to 2 and default 1, a raw 5.0 loads as 1.0 here but
            // as 2.0 in NeoForge.
            return d >= min && d <= max ? d : null;
        }
    }

    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;

        ListValue(List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            super(defaultValue);
            this.elementValidator = elementValidator;
        }

        @Override
        @SuppressWarnings("unchecked")
        List<? extends T> convert(Object raw) {
            if (!(raw instanceof List<?> list)) {
                return null;
            }
            for (Object o : list) {
                if (!elementValidator.test(o)) {
                    return null;
                }
            }
            return List.copyOf((List<T>) list);
        }
    }
}
