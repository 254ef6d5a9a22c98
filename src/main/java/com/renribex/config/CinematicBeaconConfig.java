/*
 * Keeps one cinematic-beacon settings object, loaded from a JSON file in the game's config folder
 * and created from a default text on first use. getConfig loads lazily the first time it is
 * called. parse builds a fresh Config key by key, each with its own fallback, and swaps it in
 * whole. save replaces the in-memory object and then writes it back as pretty-printed JSON. Any
 * read or parse failure during load falls back to a default-constructed Config.
 */
package com.renribex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * 电影视角方块的 JSON 配置：路线 + 参数。
 */
public class CinematicBeaconConfig {

    /**
     * The file is the config folder's renribex/cinematic_beacon.json; load and save both create
     * the renribex folder when it is absent.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get()
            .resolve("renribex").resolve("cinematic_beacon.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** 配置文件不存在时写出的默认内容。 */
    private static final String DEFAULT_JSON = """
            {
              "_comment": "电影视角方块配置。玩家靠近 cinematic_beacon 方块即以方块为中心播放电影视角。durationTicks=运镜时长, cooldownTicks=冷却, proximity=判定半径(格)。",
              "enabled": true,
              "durationTicks": 320,
              "cooldownTicks": 12000,
              "proximity": 8,
              "introBlack": 8,
              "endSuppressTicks": 60,
              "stations": [[18,18,35],[26,10,140],[14,28,260]]
            }
            """;
    /**
     * These field defaults match DEFAULT_JSON and the fallbacks in parse, so a missing file, a
     * missing key and a failed parse all give the same values.
     */
    public static class Config {
        public boolean enabled = true;
        public int durationTicks = 320;
        public long cooldownTicks = 12000;
        public int proximity = 8;
        public int introBlack = 8;
        public int endSuppressTicks = 60;
        /** 机位列表，每项三个数值。 */
        public double[][] stations = {
                {18, 18, 35},
                {26, 10, 140},
                {14, 28, 260}
        };
    }

    private static Config config = new Config();
    private static boolean loaded = false;

    public static void load() {
        try {
            if (!Files.exists(FILE)) {
                Files.createDirectories(FILE.getParent());
                Files.writeString(FILE, DEFAULT_JSON, StandardCharsets.UTF_8);
            }
            // Reading comes after the possible write, so the first run parses the default text it
            // just created.
            parse(Files.readString(FILE, StandardCharsets.UTF_8));
        } catch (Exception ignored) {
            // Any exception discards partly parsed values and restores defaults, for example a
            // station entry that is a number rather than an array.
            config = new Config();
        }
        // This is set even after a failure, so getConfig never retries reading the file.
        loaded = true;
    }

    private static void parse(String json) {
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        Config c = new Config();
        if (root == null) { config = c; return; }
        // A missing "enabled" counts as true; only an explicit false turns the beacon off.
        c.enabled = !root.has("enabled") || root.get("enabled").getAsBoolean();
        c.durationTicks = root.has("durationTicks") ? root.get("durationTicks").getAsInt() : 320;
        c.cooldownTicks = root.has("cooldownTicks") ? root.get("cooldownTicks").getAsLong() : 12000;
        c.proximity = root.has("proximity") ? root.get("proximity").getAsInt() : 8;
        c.introBlack = root.has("introBlack") ? root.get("introBlack").getAsInt() : 8;
        c.endSuppressTicks = root.has("endSuppressTicks") ? root.get("endSuppressTicks").getAsInt() : 60;
        List<double[]> st = new ArrayList<>();
        if (root.has("stations")) {
            for (JsonElement se : root.getAsJsonArray("stations")) {
                JsonArray a = se.getAsJsonArray();
                // Entries with fewer than three numbers are skipped and extra numbers are ignored:
                // [[1,2],[3,4,5,6]] yields the single station {3,4,5}.
                if (a.size() >= 3) st.add(new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble()});
            }
        }
        // If no usable entry remains, the three default stations stay, so parsing never leaves
        // stations empty.
        if (!st.isEmpty()) c.stations = st.toArray(new double[0][]);
        config = c;
    }

    /** 替换当前配置并写回文件。 */
    public static void save(Config c) {
        // The new object takes effect before the write, so it stays in use even if writing the
        // file fails.
        config = c;
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(toJsonObject(c)), StandardCharsets.UTF_8);
        } catch (Exception ignored) {}
    }

    /**
     * Writes the same keys parse reads but not "_comment", so a saved file no longer carries that
     * explanatory text.
     */
    private static JsonObject toJsonObject(Config c) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", c.enabled);
        o.addProperty("durationTicks", c.durationTicks);
        o.addProperty("cooldownTicks", c.cooldownTicks);
        o.addProperty("proximity", c.proximity);
        o.addProperty("introBlack", c.introBlack);
        o.addProperty("endSuppressTicks", c.endSuppressTicks);
        com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
        for (double[] s : c.stations) {
            com.google.gson.JsonArray a = new com.google.gson.JsonArray();
            a.add(s[0]); a.add(s[1]); a.add(s[2]);
            arr.add(a);
        }
        o.add("stations", arr);
        return o;
    }

    public static Config getConfig() {
        // The first call reads the file; later calls return the cached object until load or save
        // replaces it.
        if (!loaded) load();
        return config;
    }
}
