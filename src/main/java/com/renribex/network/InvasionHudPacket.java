/*
 * Carries one boolean from server to client and, on arrival, passes it to the invasion HUD overlay
 * so the overlay can be shown or hidden. The codec writes and reads exactly that boolean, so
 * encoding and decoding stay symmetric.
 */
package com.renribex.network;

import com.renribex.client.InvasionHudOverlay;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: tells the client whether an invasion is active so the
 * invasion HUD overlay can be toggled on/off.
 */
public class InvasionHudPacket implements CustomPacketPayload {

    public static final Type<InvasionHudPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "invasion_hud"));

    /**
     * Boxed Boolean codec; the value is unboxed into the constructor's boolean parameter, so
     * decoding yields the same flag the server wrote.
     */
    public static final StreamCodec<FriendlyByteBuf, InvasionHudPacket> STREAM_CODEC =
            StreamCodec.composite(
                    StreamCodec.of(
                            (FriendlyByteBuf buf, Boolean v) -> buf.writeBoolean(v),
                            (FriendlyByteBuf buf) -> buf.readBoolean()),
                    p -> p.active,
                    InvasionHudPacket::new
            );

    private final boolean active;

    @Override public Type<InvasionHudPacket> type() { return TYPE; }

    public InvasionHudPacket(boolean active) {
        this.active = active;
    }

    public void handle(IPayloadContext ctx) {
        boolean enabled = this.active;
        // The flag is copied to a local, and the overlay update runs through enqueueWork so it
        // happens on the main thread rather than the network thread.
        ctx.enqueueWork(() -> InvasionHudOverlay.setActive(enabled));
    }
}
