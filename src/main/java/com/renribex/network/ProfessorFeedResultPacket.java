/*
 * Carries the outcome of a feed request from server to client as three values: an entity id, an
 * integer result type and a string key. On arrival the handler passes them unchanged to
 * ClientHooks.openProfessorFeedResult, so the client side decides what each type and key means.
 */
package com.renribex.network;

import com.renribex.client.ClientHooks;
import com.renribex.util.ClientSide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * GUI: Server → Client — feed 申請の結果。
 */
public class ProfessorFeedResultPacket implements CustomPacketPayload {

    public static final Type<ProfessorFeedResultPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_feed_result"));

    /**
     * One codec serves both encode and decode, writing and reading the fields in the listed order,
     * so reordering entries changes the wire format on both ends at once.
     */
    public static final StreamCodec<FriendlyByteBuf, ProfessorFeedResultPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.INT, p -> p.entityId,
            ByteBufCodecs.INT, p -> p.type,
            ByteBufCodecs.STRING_UTF8, p -> p.key,
            ProfessorFeedResultPacket::new);

    private final int entityId;
    private final int type;
    private final String key;

    public ProfessorFeedResultPacket(int entityId, int type, String key) {
        this.entityId = entityId;
        this.type     = type;
        this.key      = key;
    }

    @Override
    public CustomPacketPayload.Type<ProfessorFeedResultPacket> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        // Copies the fields into locals so the queued lambda captures plain values rather than the
        // packet.
        int id = entityId, t = type; String k = key;
        // The hook call is deferred to the main thread through enqueueWork and wrapped in
        // ClientSide.run.
        ctx.enqueueWork(() -> ClientSide.run(() -> ClientHooks.openProfessorFeedResult(id, t, k)));
    }
}
