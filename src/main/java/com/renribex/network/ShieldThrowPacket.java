/*
 * Tells the server, with no data, to throw the sending player's shield through
 * ExoskeletonGrappleHandler.throwShield, run as main-thread work.
 */
package com.renribex.network;

import com.renribex.event.ExoskeletonGrappleHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ShieldThrowPacket implements CustomPacketPayload {
    public static final Type<ShieldThrowPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "shield_throw"));

    /**
     * Both directions are empty: nothing is written and each decode builds a new instance, so the
     * packet's arrival is its whole meaning.
     */
    public static final StreamCodec<FriendlyByteBuf, ShieldThrowPacket> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> {}, buf -> new ShieldThrowPacket());

    @Override
    public Type<ShieldThrowPacket> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The ServerPlayer check runs inside the queued task, so a non-server player still
            // schedules a task that then does nothing.
            ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
            if (player != null) {
                ExoskeletonGrappleHandler.throwShield(player);
            }
        });
    }
}
