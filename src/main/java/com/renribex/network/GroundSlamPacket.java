/*
 * Payload carrying a ground slam's charge in ticks; the server's handler passes that charge to
 * ExoskeletonGrappleHandler.handleGroundSlam for the sending player.
 */
package com.renribex.network;

import com.renribex.event.ExoskeletonGrappleHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client tells server the charge of a ground slam; the server handles the slam. */
public class GroundSlamPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<GroundSlamPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "ground_slam"));

    public static final StreamCodec<FriendlyByteBuf, GroundSlamPacket> STREAM_CODEC = StreamCodec.composite(
        StreamCodec.of((FriendlyByteBuf buf, Integer v) -> buf.writeVarInt(v), (FriendlyByteBuf buf) -> buf.readVarInt()),
        p -> p.chargeTicks,
        GroundSlamPacket::new
    );

    private final int chargeTicks;

    @Override
    public CustomPacketPayload.Type<GroundSlamPacket> type() { return TYPE; }

    public GroundSlamPacket(int chargeTicks) { this.chargeTicks = chargeTicks; }

    public void handle(IPayloadContext ctx) {
        // Captured into a local before the work is queued to the main thread.
        int charge = chargeTicks;
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
            // Only a ServerPlayer sender triggers the slam; other senders are ignored.
            if (player != null) ExoskeletonGrappleHandler.handleGroundSlam(player, charge);
        });
    }
}
