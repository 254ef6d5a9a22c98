/*
 * Tells the client to show the spore cleanup confirmation for a given position and cost. The codec
 * writes the position and then the cost as a variable-length int, and reads them back in the same
 * order into the constructor.
 */
package com.renribex.network;

import com.renribex.client.ClientHooks;
import com.renribex.util.ClientSide;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: open the spore cleanup confirmation screen on the client.
 */
public class SporeCleanupOpenPacket implements CustomPacketPayload {

    public static final Type<SporeCleanupOpenPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "spore_cleanup_open"));

    public static final StreamCodec<FriendlyByteBuf, SporeCleanupOpenPacket> STREAM_CODEC =
            StreamCodec.composite(
                    StreamCodec.of(
                            (FriendlyByteBuf buf, BlockPos v) -> buf.writeBlockPos(v),
                            (FriendlyByteBuf buf) -> buf.readBlockPos()),
                    p -> p.pos,
                    StreamCodec.of(
                            (FriendlyByteBuf buf, Integer v) -> buf.writeVarInt(v),
                            (FriendlyByteBuf buf) -> buf.readVarInt()),
                    p -> p.cost,
                    SporeCleanupOpenPacket::new
            );

    private final BlockPos pos;
    /**
     * Cost shown to the player; the confirming packet does not send it back, so the server charges
     * its own fixed amount regardless of this value.
     */
    private final int cost;

    @Override public Type<SporeCleanupOpenPacket> type() { return TYPE; }

    public SporeCleanupOpenPacket(BlockPos pos, int cost) {
        this.pos  = pos;
        this.cost = cost;
    }

    /**
     * The fields are copied into locals before being used in the queued work, and enqueueWork runs
     * that work on the main thread.
     */
    public void handle(IPayloadContext ctx) {
        BlockPos pos  = this.pos;
        int      cost = this.cost;

        // Only runs on the client — guard the client-only code so the
        // server never tries to load client-only classes.
        ctx.enqueueWork(() -> ClientSide.run(() -> ClientHooks.openSporeCleanup(pos, cost)));
    }
}
