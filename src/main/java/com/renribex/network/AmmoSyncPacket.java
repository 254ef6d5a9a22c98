/*
 * Network payload that carries four ammo counters and, when handled, hands them to
 * ExoskeletonAmmoClient on the game thread.
 */
package com.renribex.network;

import com.renribex.client.ExoskeletonAmmoClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sync ammo counts to client. */
public class AmmoSyncPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AmmoSyncPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "ammo_sync"));

    /**
     * Each field is written as a VarInt in the order pressure, spider, knife, shield; this order
     * must match the constructor's parameter order.
     */
    public static final StreamCodec<FriendlyByteBuf, AmmoSyncPacket> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, p -> p.pressure,
        ByteBufCodecs.VAR_INT, p -> p.spider,
        ByteBufCodecs.VAR_INT, p -> p.knife,
        ByteBufCodecs.VAR_INT, p -> p.shield,
        AmmoSyncPacket::new
    );

    private final int pressure, spider, knife, shield;

    @Override public CustomPacketPayload.Type<AmmoSyncPacket> type() { return TYPE; }

    public AmmoSyncPacket(int pressure, int spider, int knife, int shield) {
        this.pressure = pressure;
        this.spider = spider;
        this.knife = knife;
        this.shield = shield;
    }

    public void handle(IPayloadContext ctx) {
        // Copies the fields into locals, then queues the update so it runs on the main thread
        // rather than the network thread.
        int p = pressure, s = spider, k = knife, sh = shield;
        ctx.enqueueWork(() -> ExoskeletonAmmoClient.set(p, s, k, sh));
    }
}
