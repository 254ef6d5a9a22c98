/*
 * Reads Bedrock-style animation JSON through the client resource manager and turns each entry
 * under "animations" into an OrcAnimationData. Results are cached twice, by file and by animation
 * name. loadFile must run before get can return anything, and the player looks animations up only
 * through get. Parsing flows from parse to parseBone to asChannel and parseChannel to parseInterp,
 * turning every time from seconds into ticks.
 */
package com.renribex.client.animation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/** Parses + caches .animation.json. */
public class OrcAnimationLoader {

    private static final Gson GSON = new GsonBuilder().create();
    /**
     * One map per file. A missing or unreadable file still stores an empty or partial map here, so
     * it is not read again.
     */
    private static final Map<ResourceLocation, Map<String, OrcAnimationData>> FILE_CACHE = new HashMap<>();
    /**
     * Flat lookup across all loaded files; when two files define the same animation name, the file
     * loaded later overwrites the earlier entry.
     */
    private static final Map<String, OrcAnimationData> NAME_CACHE = new HashMap<>();

    private OrcAnimationLoader() {}

    public static Map<String, OrcAnimationData> loadFile(ResourceLocation file) {
        Map<String, OrcAnimationData> cached = FILE_CACHE.get(file);
        if (cached != null) return cached;
        Map<String, OrcAnimationData> result = new HashMap<>();
        // Any exception, including one from a malformed keyframe, ends parsing of the whole file;
        // animations already put into result are kept and cached, and the rest are lost.
        try {
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(file);
            if (resource.isPresent()) {
                try (Reader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
                    JsonObject root = GSON.fromJson(reader, JsonObject.class);
                    if (root != null && root.has("animations")) {
                        JsonObject animations = root.getAsJsonObject("animations");
                        for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
                            result.put(entry.getKey(),
                                    parse(entry.getKey(), entry.getValue().getAsJsonObject()));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        for (Map.Entry<String, OrcAnimationData> entry : result.entrySet()) {
            NAME_CACHE.put(entry.getKey(), entry.getValue());
        }
        FILE_CACHE.put(file, result);
        return result;
    }

    public static OrcAnimationData get(String animName) {
        return NAME_CACHE.get(animName);
    }

    private static OrcAnimationData parse(String name, JsonObject anim) {
        // Only an explicit boolean true loops; without the key the animation plays once and the
        // player holds its end pose.
        boolean loop = anim.has("loop") && anim.get("loop").getAsBoolean();
        // Without animation_length the length defaults to 20 ticks, one second; a length of 1.5
        // seconds gives 30 ticks.
        double lengthTicks = 20.0;
        if (anim.has("animation_length")) {
            lengthTicks = anim.get("animation_length").getAsDouble() * 20.0;
        }
        Map<String, OrcAnimationData.BoneAnim> bones = new HashMap<>();
        if (anim.has("bones")) {
            JsonObject bonesJson = anim.getAsJsonObject("bones");
            for (Map.Entry<String, JsonElement> entry : bonesJson.entrySet()) {
                bones.put(entry.getKey(), parseBone(entry.getValue().getAsJsonObject()));
            }
        }
        return new OrcAnimationData(name, loop, lengthTicks, bones);
    }

    private static OrcAnimationData.BoneAnim parseBone(JsonObject bone) {
        // A missing channel becomes an empty list, which the player treats as leaving that
        // property of the bone untouched.
        return new OrcAnimationData.BoneAnim(
                parseChannel(bone.has("rotation") ? asChannel(bone.get("rotation")) : null),
                parseChannel(bone.has("position") ? asChannel(bone.get("position")) : null),
                parseChannel(bone.has("scale") ? asChannel(bone.get("scale")) : null));
    }

    /** A bare vector or number is treated as a single keyframe at time 0. */
    private static JsonObject asChannel(JsonElement element) {
        if (element.isJsonObject()) return element.getAsJsonObject();
        // For example, a bare [0, 90, 0] becomes {"0": [0, 90, 0]}, one keyframe at tick 0.
        JsonObject channel = new JsonObject();
        channel.add("0", element);
        return channel;
    }

    /** Accepts vector arrays or pre/post keyframe objects (prefers post). */
    private static List<OrcAnimationData.Keyframe> parseChannel(JsonObject channel) {
        List<OrcAnimationData.Keyframe> list = new ArrayList<>();
        if (channel == null) return list;
        // A channel-wide lerp_mode is the default for every keyframe in the channel, a keyframe's
        // own lerp_mode overrides it, and LINEAR applies when neither is given.
        OrcAnimationData.Interp channelInterp = null;
        if (channel.has("lerp_mode")) {
            channelInterp = parseInterp(channel.get("lerp_mode").getAsString());
        }
        for (Map.Entry<String, JsonElement> entry : channel.entrySet()) {
            // Skips the mode entry itself; any other non-numeric key is dropped by the parse
            // failure just below.
            if (entry.getKey().equals("lerp_mode")) continue;
            double time;
            try {
                // Keys are seconds, so "0.25" becomes 5 ticks.
                time = Double.parseDouble(entry.getKey()) * 20.0;
            } catch (NumberFormatException e) {
                continue;
            }
            JsonElement value = entry.getValue();
            // Components absent from the value stay 0, so [5] yields (5, 0, 0); an empty array
            // throws and is caught in loadFile.
            double x = 0, y = 0, z = 0;
            OrcAnimationData.Interp interp = channelInterp != null ? channelInterp : OrcAnimationData.Interp.LINEAR;
            if (value.isJsonArray()) {
                JsonArray arr = value.getAsJsonArray();
                x = arr.get(0).getAsDouble();
                if (arr.size() > 1) y = arr.get(1).getAsDouble();
                if (arr.size() > 2) z = arr.get(2).getAsDouble();
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                // A single number applies to all three components.
                x = y = z = value.getAsDouble();
            } else if (value.isJsonObject()) {
                JsonObject obj = value.getAsJsonObject();
                // When the chosen sample is missing or is not an array, the keyframe keeps (0, 0,
                // 0).
                JsonElement sample = obj.has("post") ? obj.get("post") : (obj.has("pre") ? obj.get("pre") : null);
                if (sample != null && sample.isJsonArray()) {
                    JsonArray arr = sample.getAsJsonArray();
                    x = arr.get(0).getAsDouble();
                    if (arr.size() > 1) y = arr.get(1).getAsDouble();
                    if (arr.size() > 2) z = arr.get(2).getAsDouble();
                }
                if (obj.has("lerp_mode")) {
                    interp = parseInterp(obj.get("lerp_mode").getAsString());
                } else if (obj.has("post") && obj.has("pre")) {
                    // A keyframe with both pre and post and no explicit mode is marked BEZIER,
                    // which the player eases with smoothstep.
                    interp = OrcAnimationData.Interp.BEZIER;
                }
            }
            list.add(new OrcAnimationData.Keyframe(time, x, y, z, interp));
        }
        // JSON key order need not be chronological; sorting here gives the player the ascending
        // order its segment search relies on.
        list.sort(Comparator.comparingDouble(k -> k.timeTicks));
        return list;
    }

    private static OrcAnimationData.Interp parseInterp(String s) {
        // Case-insensitive. Unknown strings, "linear" among them, fall back to LINEAR, and
        // catmullrom shares BEZIER.
        return switch (s.toLowerCase(Locale.ROOT)) {
            case "smooth" -> OrcAnimationData.Interp.SMOOTH;
            case "step" -> OrcAnimationData.Interp.STEP;
            case "catmullrom", "bezier" -> OrcAnimationData.Interp.BEZIER;
            default -> OrcAnimationData.Interp.LINEAR;
        };
    }
}
