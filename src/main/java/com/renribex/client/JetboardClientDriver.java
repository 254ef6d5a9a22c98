package com.renribex.client;

import com.renribex.entity.JetboardEntity;
import com.renribex.network.JetboardInputPacket;
import com.renribex.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client side of the jetboard: the local rider moves the board on the client each tick, with the
 * same drive as the server, and sends the input and the board's position to the server.
 */
public final class JetboardClientDriver {
    private JetboardClientDriver() {}

    /** True while the local player rides this board, so server position updates are ignored. */
    public static boolean isLocallyDriven(JetboardEntity jet) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.getVehicle() == jet;
    }

    public static void tick(JetboardEntity jet) {
        if (!isLocallyDriven(jet)) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Jump climbs and sprint boosts; forward and strafe come from the movement keys.
        boolean up = mc.options.keyJump.isDown();
        boolean boost = mc.options.keySprint.isDown();
        float fwd = player.zza;
        float strafe = player.xxa;
        jet.drive(player, fwd, strafe, up, boost, player.getYRot(), player.getXRot());
        ModNetwork.sendToServer(new JetboardInputPacket(up, boost, fwd, strafe,
                player.getYRot(), player.getXRot(), jet.getX(), jet.getY(), jet.getZ()));
    }
}
