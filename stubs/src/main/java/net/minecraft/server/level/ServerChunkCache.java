// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

/** Chunk access of a server level: the flat world has every chunk at hand. */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunk(x, z);
    }
}
