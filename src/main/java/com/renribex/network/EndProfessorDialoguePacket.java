/*
 * Sent by a player to end a conversation with the professor whose network id it carries. On the
 * server thread the id is looked up in the sender's level. If it is a SmilingProfessorEntity, it
 * stops conversing and, in a ServerLevel, is passed to ProfessorCareHandler.leaveAfterCare.
 * Whenever a server is present, the overworld game time is stored under "professor_last_talk" in
 * the sender's persistent data.
 */
package com.renribex.network;

import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.event.ProfessorCareHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class EndProfessorDialoguePacket implements CustomPacketPayload {

    private final int entityId;

    public static final CustomPacketPayload.Type<EndProfessorDialoguePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "end_professor_dialogue"));

    public static final StreamCodec<FriendlyByteBuf, EndProfessorDialoguePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, p -> p.entityId,
                    EndProfessorDialoguePacket::new);

    @Override
    public CustomPacketPayload.Type<EndProfessorDialoguePacket> type() { return TYPE; }

    public EndProfessorDialoguePacket(int entityId) {
        this.entityId = entityId;
    }

    public void handle(IPayloadContext ctx) {
        // The packet is dropped unless the context player is a ServerPlayer, so nothing is queued
        // in a client context.
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        int id = this.entityId;
        ctx.enqueueWork(() -> {
            // If the id no longer resolves in this level, getEntity returns null and the
            // instanceof test fails, so only the timestamp is written.
            Entity e = sender.level().getEntity(id);
            if (e instanceof SmilingProfessorEntity prof) {
                prof.stopConversing();
                // Player stopped talking — the professor leaves after care.
                if (prof.level() instanceof ServerLevel sl) {
                    ProfessorCareHandler.leaveAfterCare(prof, sl);
                }
            }
            if (sender.getServer() != null) {
                // Overworld game time is used rather than the sender's own level time, so the
                // stored tick has one clock whichever dimension the talk happened in.
                sender.getPersistentData().putLong("professor_last_talk",
                        sender.getServer().overworld().getGameTime());
            }
        });
    }
}
