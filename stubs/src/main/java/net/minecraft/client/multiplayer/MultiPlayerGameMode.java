// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The client's side of game actions; the integrated server receives them directly. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Presses a menu button: the server runs clickMenuButton on the player's open menu. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (server == null || minecraft.player == null) return;
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayer(minecraft.player.getUUID());
            if (sp != null && sp.containerMenu.containerId == containerId && sp.containerMenu.stillValid(sp)) {
                sp.containerMenu.clickMenuButton(sp, buttonId);
            }
        });
    }
}
