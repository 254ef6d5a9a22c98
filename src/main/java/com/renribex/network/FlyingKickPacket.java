/*
 * Acts as an empty client-to-server signal whose only content is its type and sender. The codec
 * writes no bytes. On the main server thread the handler calls
 * ExoskeletonGrappleHandler.onFlyingKick for the sending player.
 */
package com.renribex.network;

import com.renribex.event.ExoskeletonGrappleHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class FlyingKickPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FlyingKickPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "flying_kick"));

    public static final StreamCodec<FriendlyByteBuf, FlyingKickPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {},
                    buf -> new FlyingKickPacket());

    @Override
    public CustomPacketPayload.Type<FlyingKickPacket> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The sender is resolved inside the queued work; a context whose player is not a
            // ServerPlayer yields null and nothing happens.
            ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
            if (player != null) ExoskeletonGrappleHandler.onFlyingKick(player);
        });
    }
}
