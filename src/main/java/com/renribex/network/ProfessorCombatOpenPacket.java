/*
 * Tells the client to open the professor combat screen for an entity, in either the MOCK or the
 * BEG variant. The variant travels as its int id and is handed to ClientHooks.openProfessorCombat
 * on the client.
 */
package com.renribex.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ProfessorCombatOpenPacket implements CustomPacketPayload {
    /** 戦闘オプション画面の種類。 */
    public enum Type {
        MOCK(0),
        BEG(1);
        public final int id;
        Type(int id) { this.id = id; }
        /**
         * Any id other than 1, including an unknown one, falls back to MOCK.
         */
        public static Type fromId(int id) { return id == 1 ? BEG : MOCK; }
    }

    public static final CustomPacketPayload.Type<ProfessorCombatOpenPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_combat_open"));

    private final int entityId;
    private final int type;

    public ProfessorCombatOpenPacket(int entityId, Type type) {
        this.entityId = entityId;
        this.type = type.id;
    }

    @Override
    public CustomPacketPayload.Type<ProfessorCombatOpenPacket> type() { return TYPE; }

    /**
     * Both fields travel as four-byte ints. The decoder passes the id through Type.fromId and back
     * to .id, so an unknown value arrives as 0.
     */
    public static final StreamCodec<FriendlyByteBuf, ProfessorCombatOpenPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, p -> p.entityId,
            ByteBufCodecs.INT, p -> p.type,
            (eid, t) -> new ProfessorCombatOpenPacket(eid, Type.fromId(t))
    );

    public void handle(IPayloadContext ctx) {
        // The fields are copied into locals so the queued lambda captures plain values.
        int id = this.entityId;
        int t = this.type;
        ctx.enqueueWork(() -> com.renribex.util.ClientSide.run(
                () -> com.renribex.client.ClientHooks.openProfessorCombat(id, t)));
    }
}
