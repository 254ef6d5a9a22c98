// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;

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

    /**
     * A right click on a block: the block's own use on the client level, then the same click on
     * the integrated server by this client's server player.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = minecraft.level.getBlockState(hit.getBlockPos()).useWithoutItem(minecraft.level, player, hit);
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer sp = server == null ? null : server.getPlayerList().getPlayer(player.getUUID());
        if (sp != null) sp.gameMode.useItemOn(sp, sp.level(), sp.getItemInHand(hand), hand, hit);
        return r;
    }
}
