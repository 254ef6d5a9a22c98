package com.renribex.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client request to open the right-click dialogue screen of the professor or the field
 * quartermaster for a given entity.
 */
public class ProfessorDialogueOpenPacket implements CustomPacketPayload {
    /** Which right-click dialogue screen to open. */
    public enum Type {
        QUARTERMASTER(0),
        FAREWELL(1),
        FIRST_DIALOGUE(2),
        CHARACTER(3);
        public final int id;
        Type(int id) { this.id = id; }
        /**
         * Any id other than 0 to 2, including unknown ones, decodes as CHARACTER.
         */
        public static Type fromId(int id) {
            return switch (id) {
                case 0 -> QUARTERMASTER;
                case 1 -> FAREWELL;
                case 2 -> FIRST_DIALOGUE;
                default -> CHARACTER;
            };
        }
    }

    public static final CustomPacketPayload.Type<ProfessorDialogueOpenPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_dialogue_open"));

    private final int entityId;
    private final int type;

    public ProfessorDialogueOpenPacket(int entityId, Type type) {
        this.entityId = entityId;
        this.type = type.id;
    }

    @Override
    public CustomPacketPayload.Type<ProfessorDialogueOpenPacket> type() { return TYPE; }

    /**
     * Both fields are fixed 4-byte ints; the screen travels as its numeric id.
     */
    public static final StreamCodec<FriendlyByteBuf, ProfessorDialogueOpenPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, p -> p.entityId,
            ByteBufCodecs.INT, p -> p.type,
            (eid, t) -> new ProfessorDialogueOpenPacket(eid, Type.fromId(t))
    );

    public void handle(IPayloadContext ctx) {
        // Fields are copied to locals before the work is queued and handed to the client hook.
        int id = this.entityId;
        int t = this.type;
        ctx.enqueueWork(() -> com.renribex.util.ClientSide.run(
                () -> com.renribex.client.ClientHooks.openProfessorDialogue(id, t)));
    }
}
