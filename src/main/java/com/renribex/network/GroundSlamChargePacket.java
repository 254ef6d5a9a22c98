/*
 * Marks the sending player's ground slam as active once they start charging it. The packet carries
 * no data, and its codec reads and writes zero bytes. On the main server thread it calls
 * ExoskeletonGrappleHandler.markSlamActive for the sender.
 */
package com.renribex.network;

import com.renribex.event.ExoskeletonGrappleHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class GroundSlamChargePacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GroundSlamChargePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "ground_slam_charge"));

    public static final StreamCodec<FriendlyByteBuf, GroundSlamChargePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {},
                    buf -> new GroundSlamChargePacket());

    @Override
    public CustomPacketPayload.Type<GroundSlamChargePacket> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
            // Returns without effect when the context player is not a ServerPlayer, so
            // markSlamActive always receives a server-side player.
            if (player == null) return;
            ExoskeletonGrappleHandler.markSlamActive(player);
        });
    }
}
