package com.renribex.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;

/**
 * Client cinematic BGM.
 * Supports an in-game sound event {@code <namespace>:<path>} or a streamed OGG
 * file dropped into {@code config/renribex/music/<file>.ogg} via
 * custom sound assets added by {@link CinematicMusicPacks}.
 */
@OnlyIn(Dist.CLIENT)
public final class CinematicMusic {
    /**
     * Only one track is tracked at a time. Each play() replaces it.
     */
    private static SoundInstance current = null;

    /** Start music. spec empty = silent; otherwise resolve as sound event or music file. */
    public static void play(String spec) {
        // Stopping first means a blank spec silences any running track.
        stop();
        if (spec == null || spec.isBlank()) return;
        SoundEvent ev = resolve(spec.trim());
        if (ev == null) {
            LogManager.getLogger(CinematicMusic.class)
                .warn("[CinematicMusic] 找不到可播放的声音: '{}'（检查声音ID，或 config/renribex/music/ 下的 .ogg 文件名）", spec);
            return;
        }
        SoundInstance inst = SimpleSoundInstance.forMusic(ev);
        current = inst;
        Minecraft.getInstance().getSoundManager().play(inst);
    }

    /** Stop current music. */
    public static void stop() {
        if (current != null) {
            Minecraft.getInstance().getSoundManager().stop(current);
            current = null;
        }
    }

    /** Resolve spec: contains ':' is a sound id; otherwise search by name. */
    private static SoundEvent resolve(String spec) {
        // Any colon means a full sound id. An unparsable id returns null rather than falling
        // through to the name search.
        if (spec.contains(":")) {   // already a sound id
            ResourceLocation loc = ResourceLocation.tryParse(spec);
            return loc == null ? null : BuiltInRegistries.SOUND_EVENT.getOptional(loc).orElse(null);
        }
        // Try raw path in vanilla and Orc namespaces first.
        for (String ns : new String[]{"minecraft", "renribex"}) {
            ResourceLocation loc = ResourceLocation.tryBuild(ns, spec);
            Optional<SoundEvent> o = loc == null ? Optional.empty() : BuiltInRegistries.SOUND_EVENT.getOptional(loc);
            if (o.isPresent()) return o.get();
        }
        // Then try a file in the config directory with conservatively normalized characters.
        String base = sanitize(spec);
        // A name made only of dropped characters sanitizes to empty and counts as not found.
        if (base.isEmpty()) return null;
        // Example: "Battle Theme.ogg" becomes "battletheme", played as renribex:music_battletheme,
        // the sound CinematicMusicPacks defines for that file (a pack sound, in no registry).
        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("renribex", "music_" + base);
        return listFolderFiles().stream().anyMatch(f -> sanitize(f).equals(base))
                ? SoundEvent.createVariableRangeEvent(loc) : null;
    }

    /** Normalize a file name to Minecraft resource-path rules. */
    static String sanitize(String s) {
        String n = s.toLowerCase(Locale.ROOT);
        // Only one known extension is stripped. Any other characters outside a-z, 0-9 and '_',
        // such as '-', '.' and spaces, are dropped.
        if (n.endsWith(".ogg") || n.endsWith(".oga") || n.endsWith(".ogv"))
            n = n.substring(0, n.length() - 4);
        StringBuilder sb = new StringBuilder();
        for (char c : n.toCharArray())
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_')
                sb.append(c);
        return sb.toString();
    }

    /** List OGG music files in config/renribex/music/ for config-screen hints. */
    public static List<String> listFolderFiles() {
        List<String> out = new ArrayList<>();
        Path dir = CinematicMusicPacks.MUSIC_DIR;
        if (dir == null || !Files.exists(dir)) return out;
        try (Stream<Path> s = Files.list(dir)) {
            // Lists only .ogg and .oga files and shows the original file names, not the sanitized
            // ids.
            s.filter(p -> {
                String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
                return n.endsWith(".ogg") || n.endsWith(".oga");
            }).forEach(p -> out.add(p.getFileName().toString()));
        } catch (Exception ignored) {}
        return out;
    }
}
