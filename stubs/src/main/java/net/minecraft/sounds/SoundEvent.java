// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound id (sound plays nowhere here, so the hearing range is not kept). */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
        return new SoundEvent(location);
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
