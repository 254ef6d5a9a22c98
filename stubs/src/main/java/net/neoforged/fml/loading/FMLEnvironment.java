// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side this process runs; the launcher runs the client (integrated server), unless told otherwise. */
    public static Dist dist = Dist.valueOf(System.getProperty("fml.dist", "CLIENT"));
}
