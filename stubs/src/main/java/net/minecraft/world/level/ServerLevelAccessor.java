// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** A server-side level view (ServerLevel is one), as handed to spawn checks and finalizeSpawn. */
public interface ServerLevelAccessor extends BlockGetter {
    ServerLevel getLevel();

    int getRawBrightness(BlockPos pos, int amount);
}
