/*
 * Carries no data; when it arrives, the server runs ExoskeletonGrappleHandler.onStomp for the
 * sending player on the main thread.
 */
package com.renribex.network;

import com.renribex.event.ExoskeletonGrappleHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class StompPacket implements CustomPacketPayload {
    public static final Type<StompPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "stomp"));

    /**
     * Zero bytes go over the wire, and decoding always yields a fresh StompPacket, so each
     * repeated send queues its own onStomp attempt.
     */
    public static final StreamCodec<FriendlyByteBuf, StompPacket> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> {}, buf -> new StompPacket());

    @Override
    public Type<StompPacket> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The sender check runs inside the queued task; when ctx.player() is not a
            // ServerPlayer, the task ends without calling onStomp.
            ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
            if (player != null) {
                ExoskeletonGrappleHandler.onStomp(player);
            }
        });
    }
}
