// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package com.mojang.serialization;

/**
 * DataFixerUpper's codec, as far as the host needs it: a feature's constructor takes its config
 * codec. The stand-in builds configs in code, so a codec encodes and decodes nothing.
 */
public interface Codec<A> {
}
