/*
 * Registers the mod's sound events, each with a fixed audible range in blocks, so how far a sound
 * is heard does not scale with the volume it is played at. Each registry name is passed twice,
 * once as the entry name and once to id(), and the two must match for the event's location to
 * equal its registry id.
 */
package com.renribex;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, RenriBexMod.MODID);

    /**
     * Builds renribex:<name>, the location each sound event is keyed by.
     */
    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath(RenriBexMod.MODID, name);
    }

    /**
     * A shared range of 48 blocks for the nine firearm and hit sounds below, so changing it
     * changes all of them at once.
     */
    private static final float GUN_RANGE = 48f;

    public static final DeferredHolder<SoundEvent, SoundEvent> GUN_SHOT =
            SOUND_EVENTS.register("gun_shot", () -> SoundEvent.createFixedRangeEvent(
                    id("gun_shot"), GUN_RANGE
            ));

    public static final DeferredHolder<SoundEvent, SoundEvent> HEAVY_GUN_SHOT =
            SOUND_EVENTS.register("heavy_gun_shot", () -> SoundEvent.createFixedRangeEvent(
                    id("heavy_gun_shot"), GUN_RANGE
            ));

    public static final DeferredHolder<SoundEvent, SoundEvent> BULLET_HIT_BODY =
            SOUND_EVENTS.register("bullet_hit_body", () -> SoundEvent.createFixedRangeEvent(
                    id("bullet_hit_body"), GUN_RANGE
            ));

    /**
     * The death sound uses its own 16-block range, a third of GUN_RANGE.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ORC_DEATH =
            SOUND_EVENTS.register("orc_death", () -> SoundEvent.createFixedRangeEvent(
                    id("orc_death"), 16f
            ));

    /**
     * Declared after the gun entries without harm, since it is a compile-time constant and the
     * suppliers read it only at registration. At 64 blocks the cannon is heard a third farther
     * than the guns.
     */
    private static final float CANNON_RANGE = 64f;

    public static final DeferredHolder<SoundEvent, SoundEvent> CANNON_FIRE =
            SOUND_EVENTS.register("cannon_fire", () -> SoundEvent.createFixedRangeEvent(
                    id("cannon_fire"), CANNON_RANGE
            ));

    public static final DeferredHolder<SoundEvent, SoundEvent> PISTOL_SHOT =
            SOUND_EVENTS.register("pistol_shot", () -> SoundEvent.createFixedRangeEvent(
                    id("pistol_shot"), GUN_RANGE
            ));

    public static final DeferredHolder<SoundEvent, SoundEvent> SHOOTER_FIRE =
            SOUND_EVENTS.register("shooter_fire", () -> SoundEvent.createFixedRangeEvent(
                    id("shooter_fire"), GUN_RANGE
            ));

    public static final DeferredHolder<SoundEvent, SoundEvent> GHOST_PISTOL_SHOT =
            SOUND_EVENTS.register("ghost_pistol_shot", () -> SoundEvent.createFixedRangeEvent(
                    id("ghost_pistol_shot"), GUN_RANGE
            ));

    public static final DeferredHolder<SoundEvent, SoundEvent> SHOTGUN_FIRE =
            SOUND_EVENTS.register("shotgun_fire", () -> SoundEvent.createFixedRangeEvent(
                    id("shotgun_fire"), GUN_RANGE
            ));

    public static final DeferredHolder<SoundEvent, SoundEvent> RIFLE_SHOT =
            SOUND_EVENTS.register("rifle_shot", () -> SoundEvent.createFixedRangeEvent(
                    id("rifle_shot"), GUN_RANGE
            ));

    /**
     * Adding a sound means repeating its name in both places, as each entry here does.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LASER_SHOT =
            SOUND_EVENTS.register("laser_shot", () -> SoundEvent.createFixedRangeEvent(
                    id("laser_shot"), GUN_RANGE
            ));
}
