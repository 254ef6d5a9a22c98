// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

/** A pack known to a repository: its location, metadata (from pack.mcmeta) and how to open it. */
public class Pack {
    /**
     * The game's Pack also keeps the PackSelectionConfig (required, default position, fixed
     * position) and the pack's compatibility; this stub keeps only location, supplier and
     * metadata.
     */
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
    }

    /** Reads pack.mcmeta through the primary resources; null when it is missing or unreadable. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
            PackSelectionConfig selectionConfig) {
        try (PackResources r = resources.openPrimary(location); InputStream in = r.getRootResource("pack.mcmeta")) {
            if (in == null) return null;
            JsonObject pack = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("pack");
            if (pack == null) return null;
            String description = pack.has("description") ? pack.get("description").getAsString() : "";
            // The game reads the description as a text component; this stub takes only a plain
            // string, so an object description throws and gives null, and it ignores type and
            // selectionConfig.
            return new Pack(location, resources, new Metadata(description, pack.get("pack_format").getAsInt()));
        } catch (Exception e) {
            return null;
        }
    }

    public String getId() {
        return location.id();
    }

    public PackResources open() {
        return resources.openFull(location, metadata);
    }

    public record Metadata(String description, int packFormat) {
    }

    public enum Position {
        TOP,
        BOTTOM
    }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);

        PackResources openFull(PackLocationInfo location, Metadata metadata);
    }
}
