// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package software.bernie.geckolib.cache.object;

import java.util.List;

/** A baked model: its top-level bones (the stand-in reads no bones from the geo JSON, so none). */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
