// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;

/** The files of one pack. */
public interface PackResources extends AutoCloseable {
    PackLocationInfo location();

    /** A file at the pack's root (e.g. pack.mcmeta), or null when absent. */
    InputStream getRootResource(String name) throws IOException;

    @Override
    default void close() {
    }
}
