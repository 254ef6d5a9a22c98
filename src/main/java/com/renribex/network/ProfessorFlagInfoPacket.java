/*
 * Sends the full state of one flag from server to client in a single packet: its position, type
 * ordinal, level, alive and desired patrol counts, upgrade cost and maximum level. It also carries
 * an optional result message, so the same packet serves both a plain refresh and the reply to an
 * upgrade attempt. On the client the handler gives the whole packet to ProfessorFlagScreen.onInfo,
 * which reads it through the getters.
 */
package com.renribex.network;

import com.renribex.client.ProfessorFlagScreen;
import com.renribex.util.ClientSide;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * flag-security GUI: Server → Client — 現在状態 + upgrade 結果を 1 パケットにまとめる。
 * msg: null=単なるリフレッシュ / "ok" / "need" / "max"
 */
public class ProfessorFlagInfoPacket implements CustomPacketPayload {

    public static final Type<ProfessorFlagInfoPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_flag_info"));

    public static final StreamCodec<FriendlyByteBuf, ProfessorFlagInfoPacket> STREAM_CODEC =
        StreamCodec.of(
            (FriendlyByteBuf buf, ProfessorFlagInfoPacket p) -> {
                // The reader must consume exactly this order: a long position, six bytes, a
                // presence boolean, then the string only if present.
                buf.writeLong(p.pos.asLong());
                buf.writeByte(p.typeOrd);
                // writeByte keeps only the low 8 bits and readByte sign-extends, so each numeric
                // field round-trips only in -128..127; a cost of 200 (0xC8) would be read back as
                // -56.
                buf.writeByte(p.level);
                buf.writeByte(p.alive);
                buf.writeByte(p.desired);
                buf.writeByte(p.cost);
                buf.writeByte(p.maxLevel);
                // The boolean prefix lets a null message survive the trip; the reader turns a
                // false flag back into null, meaning a plain refresh.
                buf.writeBoolean(p.msg != null);
                if (p.msg != null) buf.writeUtf(p.msg);
            },
            (FriendlyByteBuf buf) -> {
                BlockPos pos    = BlockPos.of(buf.readLong());
                int typeOrd     = buf.readByte();
                int level       = buf.readByte();
                int alive       = buf.readByte();
                int desired     = buf.readByte();
                int cost        = buf.readByte();
                int maxLevel    = buf.readByte();
                // Caps the decoded message at 32767 characters.
                String msg      = buf.readBoolean() ? buf.readUtf(32767) : null;
                return new ProfessorFlagInfoPacket(pos, typeOrd, level, alive, desired, cost, maxLevel, msg);
            });

    private final BlockPos pos;
    private final int typeOrd;
    private final int level;
    private final int alive;
    private final int desired;
    private final int cost;
    private final int maxLevel;
    private final String msg;

    @Override
    public CustomPacketPayload.Type<ProfessorFlagInfoPacket> type() { return TYPE; }

    public BlockPos getPos() { return pos; }
    public int getLevel()    { return level; }
    public int getAlive()    { return alive; }
    public int getDesired()  { return desired; }
    public int getCost()     { return cost; }
    public int getMaxLevel() { return maxLevel; }
    public String getMsg()   { return msg; }

    public ProfessorFlagInfoPacket(BlockPos pos, int typeOrd, int level,
                                   int alive, int desired, int cost, int maxLevel, String msg) {
        this.pos      = pos;
        this.typeOrd  = typeOrd;
        this.level    = level;
        this.alive    = alive;
        this.desired  = desired;
        this.cost     = cost;
        this.maxLevel = maxLevel;
        this.msg      = msg;
    }

    public void handle(IPayloadContext ctx) {
        // Inside the enqueued work, onInfo is handed on once more through Minecraft.execute, so it
        // runs from the client's own task queue.
        ctx.enqueueWork(() -> ClientSide.run(() ->
            Minecraft.getInstance()
                .execute(() -> ProfessorFlagScreen.onInfo(this))));
    }
}
