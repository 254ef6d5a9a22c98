/*
 * Feeds the professor whose entity id the payload carries and reports the outcome back to the same
 * player. On the main thread the id is resolved in the sender's level, feedFood is called with the
 * sender, and the returned key or null becomes a ProfessorFeedResultPacket.
 */
package com.renribex.network;

import com.renribex.entity.SmilingProfessorEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ProfessorFeedPacket implements CustomPacketPayload {
    public static final Type<ProfessorFeedPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_feed"));

    /**
     * ByteBufCodecs.INT writes the id as a four-byte int.
     */
    public static final StreamCodec<FriendlyByteBuf, ProfessorFeedPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, p -> p.entityId,
                    ProfessorFeedPacket::new
            );

    @Override public Type<ProfessorFeedPacket> type() { return TYPE; }

    private final int entityId;

    public ProfessorFeedPacket(int entityId) { this.entityId = entityId; }

    public void handle(IPayloadContext ctx) {
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        int id = entityId;
        ctx.enqueueWork(() -> {
            var e = sender.level().getEntity(id);
            if (e instanceof SmilingProfessorEntity prof) {
                if (prof.level() instanceof ServerLevel sl) {
                    // feedFood makes every feeding decision; this handler only turns the returned
                    // key into a result code.
                    String key = prof.feedFood(sender);
                    // For example, a null key sends (id, 0, "") and a key k sends (id, 1, k), so
                    // the receiver must branch on type rather than on the text.
                    int type = key == null ? 0 : 1;
                    // The result goes only to the sender and carries prof.getId(), the same id
                    // that was looked up.
                    ModNetwork.sendToPlayer(sender, new ProfessorFeedResultPacket(prof.getId(), type, key == null ? "" : key));
                }
            }
        });
    }
}
