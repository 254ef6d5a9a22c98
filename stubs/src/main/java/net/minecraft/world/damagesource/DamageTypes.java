// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Vanilla damage type keys. Every damage type, vanilla (the host's data) or the mod's, is read
 * by key from data/<ns>/damage_type/<name>.json on the classpath; a missing file fails plainly.
 */
public class DamageTypes {
    public static final ResourceKey<DamageType> ON_FIRE = create("on_fire");
    public static final ResourceKey<DamageType> IN_WALL = create("in_wall");
    public static final ResourceKey<DamageType> STARVE = create("starve");
    public static final ResourceKey<DamageType> FALL = create("fall");
    public static final ResourceKey<DamageType> GENERIC = create("generic");
    public static final ResourceKey<DamageType> MAGIC = create("magic");
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = create("mob_projectile");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    public static final ResourceKey<DamageType> THROWN = create("thrown");
    public static final ResourceKey<DamageType> EXPLOSION = create("explosion");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = create("player_explosion");

    static {
        installLoader();
    }

    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Host hook: makes the damage type registry read its entries from data JSON on a miss. */
    public static void installLoader() {
        RegistryAccess.host().registryOrThrow(Registries.DAMAGE_TYPE).setLoader(DamageTypes::load);
    }

    /** Reads data/<ns>/damage_type/<path>.json; throws if the file is not on the classpath. */
    public static DamageType load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/damage_type/" + id.getPath() + ".json";
        InputStream in = DamageTypes.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("Missing damage type " + id + ": no " + path + " on the classpath");
        }
        try (in) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Couldn't read damage type " + id + " from " + path, e);
        }
    }
}
