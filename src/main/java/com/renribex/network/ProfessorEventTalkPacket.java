/*
 * Sends a professor talk event from server to client. It carries the entity id, the event id, a
 * line key and any number of choice keys. On the client's main thread,
 * ProfessorCinematicHandler.start is called with these values, unless a screen is already open or
 * no world is loaded.
 */
package com.renribex.network;

import com.renribex.entity.ProfessorTalkEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ProfessorEventTalkPacket implements CustomPacketPayload {
    private final int entityId;
    private final int eventId;
    private final String lineKey;
    private final String[] choiceKeys;

    public static final CustomPacketPayload.Type<ProfessorEventTalkPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_event_talk"));

    public ProfessorEventTalkPacket(int entityId, ProfessorTalkEvent event, String lineKey, String[] choiceKeys) {
        this.entityId = entityId;
        this.eventId = event.id;
        this.lineKey = lineKey;
        // A null choice array becomes empty, so the encoder can write a length of 0 instead of
        // failing on null.
        this.choiceKeys = choiceKeys != null ? choiceKeys : new String[0];
    }

    @Override
    public CustomPacketPayload.Type<ProfessorEventTalkPacket> type() { return TYPE; }

    public static final StreamCodec<FriendlyByteBuf, ProfessorEventTalkPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeInt(p.entityId);
                buf.writeInt(p.eventId);
                buf.writeUtf(p.lineKey);
                // A VarInt count precedes the keys; the decoder sizes its array from this count
                // and then reads that many strings.
                buf.writeVarInt(p.choiceKeys.length);
                for (String k : p.choiceKeys) buf.writeUtf(k);
            },
            buf -> {
                int entityId = buf.readInt();
                ProfessorTalkEvent event = ProfessorTalkEvent.fromId(buf.readInt());
                // Each string read is capped at 32767 characters.
                String line = buf.readUtf(32767);
                int n = buf.readVarInt();
                String[] choices = new String[n];
                for (int i = 0; i < n; i++) choices[i] = buf.readUtf(32767);
                return new ProfessorEventTalkPacket(entityId, event, line, choices);
            }
    );

    public void handle(IPayloadContext ctx) {
        int id = this.entityId;
        // The event is kept as an int here and turned back into an event on the client thread.
        int eid = this.eventId;
        String line = this.lineKey;
        String[] choices = this.choiceKeys;
        ctx.enqueueWork(() -> com.renribex.util.ClientSide.run(() -> {
            Minecraft mc = Minecraft.getInstance();
            mc.execute(() -> {
                // If a screen is open or no world is loaded, the talk is dropped rather than held
                // for later.
                if (mc.screen != null || mc.level == null) return;
                com.renribex.client.ProfessorCinematicHandler.start(id,
                        ProfessorTalkEvent.fromId(eid), line, choices);
            });
        }));
    }
}
