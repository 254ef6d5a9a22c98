/*
 * Sends a payload with no data, so receiving it is the whole message. The codec writes nothing,
 * and decoding just builds a fresh instance. Handling queues ClientHooks.openEmperor through
 * ClientSide.run on the main thread.
 */
package com.renribex.network;

import com.renribex.client.ClientHooks;
import com.renribex.util.ClientSide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class EmperorOpenPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<EmperorOpenPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "emperor_open"));

    public static final StreamCodec<FriendlyByteBuf, EmperorOpenPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {},
                    buf -> new EmperorOpenPacket());

    @Override
    public CustomPacketPayload.Type<EmperorOpenPacket> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientSide.run(() -> ClientHooks.openEmperor()));
    }
}
