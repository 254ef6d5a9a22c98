/*
 * Sends a list of entity ids to a client and hands them to the orc marker overlay in work queued
 * on the main client thread. The codec writes a VarInt count followed by one VarInt per id, and
 * decoding rebuilds an array of exactly that length.
 */
package com.renribex.network;

import com.renribex.client.OrcMarkerOverlay;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → player: entity ids to note as aggroed on the orc marker overlay. */
public class OrcAggroPacket implements CustomPacketPayload {

    private final int[] ids;

    public static final Type<OrcAggroPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("renribex", "orc_aggro"));
    public static final StreamCodec<FriendlyByteBuf, OrcAggroPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, p) -> {
                // Example: ids {5, 300} go out as 2, 5, 300, where 300 takes two VarInt bytes; an
                // empty array is sent as just the count 0.
                buf.writeVarInt(p.ids.length);
                for (int id : p.ids) buf.writeVarInt(id);
            },
            buf -> {
                int n = buf.readVarInt();
                int[] ids = new int[n];
                for (int i = 0; i < n; i++) ids[i] = buf.readVarInt();
                return new OrcAggroPacket(ids);
            });

    @Override public Type<OrcAggroPacket> type() { return TYPE; }

    public OrcAggroPacket(int[] ids) { this.ids = ids; }

    public void handle(IPayloadContext ctx) {
        // The queued work reads this same array reference later, on the main thread rather than
        // the network thread.
        int[] snapshot = ids;
        ctx.enqueueWork(() -> OrcMarkerOverlay.noteAggro(snapshot));
    }
}
