// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** A pack read from a folder. */
public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    @Override
    public InputStream getRootResource(String name) throws IOException {
        Path p = root.resolve(name);
        return Files.isRegularFile(p) ? Files.newInputStream(p) : null;
    }
}
