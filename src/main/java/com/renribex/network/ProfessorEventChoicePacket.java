/*
 * Sends the player's answer to a professor talk event from client to server. It carries the
 * professor's entity id, the event's numeric id and the chosen option. On the server thread the
 * professor is looked up in the sender's level, and if it is alive the choice is forwarded to
 * ProfessorTalkEvents.onChoice.
 */
package com.renribex.network;

import com.renribex.entity.ProfessorTalkEvent;
import com.renribex.entity.SmilingProfessorEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ProfessorEventChoicePacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ProfessorEventChoicePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_event_choice"));

    private final int entityId;
    private final int eventId;
    private final int choiceId;

    public ProfessorEventChoicePacket(int entityId, ProfessorTalkEvent event, int choiceId) {
        this.entityId = entityId;
        // Only the event's numeric id is stored; the event object is resolved again through fromId
        // where it is needed.
        this.eventId = event.id;
        this.choiceId = choiceId;
    }

    @Override
    public CustomPacketPayload.Type<ProfessorEventChoicePacket> type() { return TYPE; }

    public static final StreamCodec<FriendlyByteBuf, ProfessorEventChoicePacket> STREAM_CODEC = StreamCodec.composite(
            StreamCodec.of((buf, v) -> buf.writeInt(v), buf -> buf.readInt()), p -> p.entityId,
            StreamCodec.of((buf, v) -> buf.writeInt(v), buf -> buf.readInt()), p -> p.eventId,
            StreamCodec.of((buf, v) -> buf.writeInt(v), buf -> buf.readInt()), p -> p.choiceId,
            (entityId, eventId, choiceId) -> new ProfessorEventChoicePacket(entityId, ProfessorTalkEvent.fromId(eventId), choiceId)
    );

    public void handle(IPayloadContext ctx) {
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        int id = this.entityId;
        // choiceId is forwarded as received, and its meaning is left to onChoice.
        ProfessorTalkEvent event = ProfessorTalkEvent.fromId(this.eventId);
        int choice = this.choiceId;
        ctx.enqueueWork(() -> {
            var e = sender.level().getEntity(id);
            // A professor that has died since the talk began receives no choice.
            if (e instanceof SmilingProfessorEntity prof && prof.isAlive()) {
                com.renribex.event.ProfessorTalkEvents.onChoice(prof, sender, event, choice);
            }
        });
    }
}
