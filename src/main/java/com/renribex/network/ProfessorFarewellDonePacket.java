/*
 * Marks the professor's farewell as finished on the server, using the one entity id the payload
 * carries. The handler checks the sender, then, on the main thread, looks the id up in the
 * sender's level. Only when the id names a SmilingProfessorEntity in a ServerLevel does it set the
 * farewell flag in ProfessorGlobalData, stop the conversation, end any active stalk and confirm in
 * the sender's chat. ProfessorSetBaseSelectPacket reads that flag before it lets base selection
 * start.
 */
package com.renribex.network;

import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.ProfessorGlobalData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ProfessorFarewellDonePacket implements CustomPacketPayload {
    public static final Type<ProfessorFarewellDonePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_farewell_done"));

    /**
     * Encodes the id as a fixed four-byte int, the same wire form that ByteBufCodecs.INT gives the
     * sibling packets.
     */
    public static final StreamCodec<FriendlyByteBuf, ProfessorFarewellDonePacket> STREAM_CODEC =
            StreamCodec.composite(
                    StreamCodec.of((buf, v) -> buf.writeInt(v), buf -> buf.readInt()),
                    p -> p.entityId,
                    ProfessorFarewellDonePacket::new
            );

    @Override public Type<ProfessorFarewellDonePacket> type() { return TYPE; }

    private final int entityId;
    public ProfessorFarewellDonePacket(int entityId) { this.entityId = entityId; }

    public void handle(IPayloadContext ctx) {
        // If the sender is not a ServerPlayer, handling ends before any work is queued, and
        // nothing changes.
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        int id = entityId;
        ctx.enqueueWork(() -> {
            // The lookup only searches the sender's current level, so an id from another dimension
            // or a removed entity gives null and fails the instanceof test, and the packet has no
            // effect.
            var e = sender.level().getEntity(id);
            if (e instanceof SmilingProfessorEntity prof) {
                if (prof.level() instanceof ServerLevel sl) {
                    ProfessorGlobalData data = ProfessorGlobalData.get(sl);
                    // The flag is stored through ProfessorGlobalData for the level, not on this
                    // entity.
                    data.setFarewellDone(true);
                    prof.stopConversing();
                    // endStalkServer is only called while a stalk is active.
                    if (prof.stalkActive()) prof.endStalkServer(sl);
                    sender.sendSystemMessage(Component.translatable("professor.renribex.farewell.done"));
                }
            }
        });
    }
}
