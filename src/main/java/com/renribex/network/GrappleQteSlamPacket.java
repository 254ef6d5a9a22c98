/*
 * Tells the server that the sending player performed the grapple quick-time slam. The packet is
 * empty and is handled on the main server thread. There the ServerPlayer is passed to
 * ExoskeletonGrappleHandler.performQteSlam.
 */
package com.renribex.network;

import com.renribex.event.ExoskeletonGrappleHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class GrappleQteSlamPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GrappleQteSlamPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "grapple_qte_slam"));

    public static final StreamCodec<FriendlyByteBuf, GrappleQteSlamPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {},
                    buf -> new GrappleQteSlamPacket());

    @Override
    public CustomPacketPayload.Type<GrappleQteSlamPacket> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The player lookup happens inside the queued task; a non-ServerPlayer context gives
            // null and the slam call is skipped.
            ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
            if (player != null) ExoskeletonGrappleHandler.performQteSlam(player);
        });
    }
}
