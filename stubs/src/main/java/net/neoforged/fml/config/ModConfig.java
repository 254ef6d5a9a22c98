// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/** One registered config of a mod: its type, spec and file name (MODID-TYPE.toml). */
public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }

    /** Loads the spec from DIR/getFileName() when that file exists, else with every default. */
    public void load(Path dir) {
        Path file = dir.resolve(getFileName());
        Map<String, Object> raw = new HashMap<>();
        if (Files.isRegularFile(file)) {
            try {
                raw = parseToml(Files.readAllLines(file, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        spec.acceptConfig(raw);
    }

    /** The plain TOML a config file holds: [a.b] tables, key = number | true/false | "string" | [list]. */
    static Map<String, Object> parseToml(List<String> lines) {
        Map<String, Object> out = new HashMap<>();
        String table = "";
        for (String line : lines) {
            String s = line.strip();
            if (s.isEmpty() || s.startsWith("#")) {
                continue;
            }
            if (s.startsWith("[")) {
                table = unquote(s.substring(1, s.lastIndexOf(']')).strip());
                continue;
            }
            int eq = s.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = unquote(s.substring(0, eq).strip());
            out.put(table.isEmpty() ? key : table + "." + key, parseValue(s.substring(eq + 1).strip()));
        }
        return out;
    }

    private static Object parseValue(String v) {
        if (v.startsWith("[")) {
            List<Object> list = new ArrayList<>();
            String body = v.substring(1, v.lastIndexOf(']')).strip();
            if (!body.isEmpty()) {
                // Splits on every comma, so a quoted string holding a comma, or a nested list,
                // comes apart; real TOML keeps it whole.
                for (String part : body.split(",")) {
                    if (!part.isBlank()) {
                        list.add(parseValue(part.strip()));
                    }
                }
            }
            return list;
        }
        if (v.startsWith("\"")) {
            return unquote(v);
        }
        int hash = v.indexOf('#');
        if (hash >= 0) {
            v = v.substring(0, hash).strip();
        }
        if (v.equals("true") || v.equals("false")) {
            return Boolean.parseBoolean(v);
        }
        try {
            // TOML numbers with underscores or 0x, 0o or 0b prefixes fail both parses and stay
            // strings: 1_000 gives "1_000".
            return v.contains(".") || v.contains("e") || v.contains("E") ? (Object) Double.parseDouble(v) : (Object) Long.parseLong(v);
        } catch (NumberFormatException e) {
            return v;
        }
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("\"")) {
            // Handles no escapes and stops at the next quote, so TOML's \" inside a string cuts
            // the value short.
            int end = s.indexOf('"', 1);
            return s.substring(1, end < 0 ? s.length() : end);
        }
        return s;
    }
}
