// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** The context a payload handler gets: the player on the receiving side and the main-thread work queue. */
public interface IPayloadContext {
    /** On the server: the player who sent the payload. On the client: the client's own player. */
    Player player();

    /** Runs the work on the receiving side's main thread (delivery already runs there, so at once). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
