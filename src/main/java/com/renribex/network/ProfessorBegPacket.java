/*
 * Sent from server to client, carrying a professor's entity id. On the main thread the client
 * passes that id to ClientHooks.openProfessorBeg through ClientSide.run.
 */
package com.renribex.network;

import com.renribex.client.ClientHooks;
import com.renribex.util.ClientSide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ProfessorBegPacket implements CustomPacketPayload {

    private final int entityId;

    public static final CustomPacketPayload.Type<ProfessorBegPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_beg"));

    /**
     * The id is encoded as a fixed four-byte int via writeInt and readInt, the same wire format as
     * the ByteBufCodecs.INT used by the other professor packets.
     */
    public static final StreamCodec<FriendlyByteBuf, ProfessorBegPacket> STREAM_CODEC =
            StreamCodec.composite(
                    StreamCodec.of(FriendlyByteBuf::writeInt, FriendlyByteBuf::readInt), p -> p.entityId,
                    ProfessorBegPacket::new);

    @Override
    public CustomPacketPayload.Type<ProfessorBegPacket> type() { return TYPE; }

    public ProfessorBegPacket(int entityId) { this.entityId = entityId; }

    public void handle(IPayloadContext ctx) {
        // The lambda reads this.entityId directly, so it captures the packet itself rather than a
        // copied local.
        ctx.enqueueWork(() -> ClientSide.run(() -> ClientHooks.openProfessorBeg(this.entityId)));
    }
}
