/*
 * Asks the server to query, start or cancel removal of the orc outpost at a block position,
 * dispatching to OrcOutpostHandler in work queued on the main server thread. The position travels
 * packed into one long and the action as one byte, so both values survive the round trip
 * unchanged. The sender is resolved on the network thread before queueing.
 */
package com.renribex.network;

import com.renribex.event.OrcOutpostHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server request about the outpost at a position.
 *   ACTION_QUERY  — query the outpost (also used for any unknown action)
 *   ACTION_START  — start removal
 *   ACTION_CANCEL — cancel removal
 */
public class OrcOutpostActionPacket implements CustomPacketPayload {

    /**
     * Wire values of the action byte that the switch in handle compares against, so renumbering
     * them changes what existing senders request.
     */
    public static final byte ACTION_QUERY  = 0;
    public static final byte ACTION_START  = 1;
    public static final byte ACTION_CANCEL = 2;

    private final BlockPos pos;
    private final byte action;

    public static final Type<OrcOutpostActionPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("renribex", "orc_outpost_action"));
    public static final StreamCodec<FriendlyByteBuf, OrcOutpostActionPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, p) -> { buf.writeLong(p.pos.asLong()); buf.writeByte(p.action); },
            buf -> new OrcOutpostActionPacket(BlockPos.of(buf.readLong()), buf.readByte()));

    @Override public Type<OrcOutpostActionPacket> type() { return TYPE; }

    public OrcOutpostActionPacket(BlockPos pos, byte action) {
        this.pos = pos; this.action = action;
    }

    public void handle(IPayloadContext ctx) {
        // Resolved before queueing so the work captures the server player; on a client, where this
        // bidirectional packet can also arrive, handling stops here.
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        ctx.enqueueWork(() -> {
            // Example: a byte of 1 starts removal, 2 cancels it, and 0 or 5 both run a query.
            switch (action) {
                case ACTION_START  -> OrcOutpostHandler.startRemoval(sender, pos);
                case ACTION_CANCEL -> OrcOutpostHandler.cancelRemoval(sender, pos);
                default            -> OrcOutpostHandler.query(sender, pos);
            }
        });
    }
}
