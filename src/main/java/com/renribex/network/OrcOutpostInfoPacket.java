/*
 * Carries a snapshot of one outpost's state from server to client: its position, a type ordinal,
 * alive and desired counts, two tick counters, an active flag, a phase and a remaining count. The
 * constructor narrows most values to bytes, and the codec writes every field in a fixed order that
 * the decoder reads back in the same order. On receipt, handle passes the packet to
 * OrcOutpostScreen.onInfo on the client's main thread.
 */
package com.renribex.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class OrcOutpostInfoPacket implements CustomPacketPayload {
    private final BlockPos pos;
    private final byte typeOrd;
    private final byte alive;
    private final byte desired;
    private final int ticks;
    private final int total;
    private final boolean active;
    private final byte phase;
    private final byte remaining;

    public static final CustomPacketPayload.Type<OrcOutpostInfoPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "orc_outpost_info"));

    @Override
    public CustomPacketPayload.Type<OrcOutpostInfoPacket> type() { return TYPE; }

    public OrcOutpostInfoPacket(BlockPos pos, int typeOrd, int alive, int desired, int ticks, int total, boolean active, int phase, int remaining) {
        this.pos = pos;
        // The cast keeps only the low 8 bits, so typeOrd, alive, desired, phase and remaining
        // survive only within -128..127; for example, 200 is stored as -56, and getAlive then
        // returns -56.
        this.typeOrd = (byte) typeOrd;
        this.alive = (byte) alive;
        this.desired = (byte) desired;
        this.ticks = ticks;
        this.total = total;
        this.active = active;
        this.phase = (byte) phase;
        this.remaining = (byte) remaining;
    }

    public static final StreamCodec<FriendlyByteBuf, OrcOutpostInfoPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The position is packed into a single long. The reader must consume fields in
                // exactly this order, or every later value is read from the wrong bytes.
                buf.writeLong(p.pos.asLong());
                buf.writeByte(p.typeOrd);
                buf.writeByte(p.alive);
                buf.writeByte(p.desired);
                // VarInts spend fewer bytes on small values, so a tick count under 128 costs one
                // byte instead of four.
                buf.writeVarInt(p.ticks);
                buf.writeVarInt(p.total);
                buf.writeBoolean(p.active);
                buf.writeByte(p.phase);
                buf.writeByte(p.remaining);
            },
            buf -> {
                BlockPos pos = BlockPos.of(buf.readLong());
                int typeOrd = buf.readByte();
                int alive = buf.readByte();
                int desired = buf.readByte();
                int ticks = buf.readVarInt();
                int total = buf.readVarInt();
                boolean active = buf.readBoolean();
                int phase = buf.readByte();
                int remaining = buf.readByte();
                return new OrcOutpostInfoPacket(pos, typeOrd, alive, desired, ticks, total, active, phase, remaining);
            }
    );

    public BlockPos getPos() { return pos; }
    public int getTypeOrd() { return typeOrd; }
    public int getAlive() { return alive; }
    public int getDesired() { return desired; }
    public int getTicks() { return ticks; }
    public int getTotal() { return total; }
    public boolean isActive() { return active; }
    public int getPhase() { return phase; }
    public int getRemaining() { return remaining; }

    /**
     * Client classes are named only inside the lambdas passed to ClientSide.run, and
     * Minecraft.execute then runs onInfo on the client's main thread.
     */
    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> com.renribex.util.ClientSide.run(
            () -> net.minecraft.client.Minecraft.getInstance().execute(
                () -> com.renribex.client.OrcOutpostScreen.onInfo(this))));
    }
}
