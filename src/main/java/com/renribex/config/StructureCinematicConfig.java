package com.renribex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * 结构电影视角的 JSON 配置：进入结构时播放的运镜参数。
 */
public class StructureCinematicConfig {

    /**
     * The path is resolved once, when the class loads, under the config directory.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get()
            .resolve("renribex").resolve("structure_cinematic.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static class Config {
        public boolean enabled = true;
        /** 不触发的结构 id，例如 "minecraft:mineshaft"。 */
        public List<String> blacklist = new ArrayList<>();
        /** Share of open air around the player needed to count as an open part of the structure. */
        public double openAirMin = 0.5;
        /** Blocks below the surface that still count as above ground. */
        public int undergroundTol = 3;
        public long cooldownTicks = 12000;
        /** Empty means the translation key structure.<namespace>.<path>. */
        public String subtitle = "";
        /** 机位列表，每项三个数值。 */
        public double[][] stations = {
                {18, 18, 35},
                {26, 10, 140},
                {14, 28, 260}
        };
        public int duration = 320;
        public long timeStep = 700L;
        public boolean advanceTime = false;
        public int introBlack = 8;
    }

    private static Config config = null;

    /**
     * The first call writes the defaults when there is no file; a file that can't be read or
     * parsed falls back to the defaults. The result is kept, so the file is read once.
     */
    public static Config getConfig() {
        if (config != null) return config;
        try {
            if (!Files.exists(FILE)) {
                Files.createDirectories(FILE.getParent());
                Files.writeString(FILE, GSON.toJson(new Config()), StandardCharsets.UTF_8);
            }
            // Keys missing from the file keep the defaults above.
            config = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), Config.class);
        } catch (Exception ignored) {
            config = null;
        }
        if (config == null) config = new Config();
        return config;
    }
}
