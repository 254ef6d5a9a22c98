// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

/** Entries that NeoForge itself adds to the game. */
public class NeoForgeMod {
    /** Multiplies swimming speed (1.0 = unchanged). */
    public static final Holder<Attribute> SWIM_SPEED =
            Holder.direct(new Attribute("neoforge.swim_speed", 1.0, 0.0, 1024.0) { });
}
