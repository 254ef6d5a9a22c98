/*
 * Lets a player end an escort by the professor with the given entity id. On the server thread the
 * entity is looked up. It must be a SmilingProfessorEntity in a ServerLevel that is escorting the
 * sender. The code then calls stopEscort and sends the sender one of five translated farewell
 * lines.
 */
package com.renribex.network;

import com.renribex.entity.SmilingProfessorEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ProfessorEscortEndPacket implements CustomPacketPayload {

    private final int entityId;

    public static final CustomPacketPayload.Type<ProfessorEscortEndPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_escort_end"));

    public static final StreamCodec<FriendlyByteBuf, ProfessorEscortEndPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, p -> p.entityId,
                    ProfessorEscortEndPacket::new);

    @Override
    public CustomPacketPayload.Type<ProfessorEscortEndPacket> type() { return TYPE; }

    public ProfessorEscortEndPacket(int entityId) { this.entityId = entityId; }

    public void handle(IPayloadContext ctx) {
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        // Packets not from a ServerPlayer are dropped before any work is queued.
        if (sender == null) return;
        int id = this.entityId;
        ctx.enqueueWork(() -> {
            Entity e = sender.level().getEntity(id);
            // Both pattern checks bind prof and sl for the lines below; a missing id, another
            // entity type or a non-server level returns silently.
            if (!(e instanceof SmilingProfessorEntity prof) || !(e.level() instanceof ServerLevel sl)) return;
            // The sender must be the player being escorted, so an id naming someone else's
            // professor changes nothing.
            if (!prof.isEscortingFor(sender)) return; // not our professor
            prof.stopEscort(sl);
            // nextInt(5) + 1 ranges over 1..5, so the key is one of
            // "professor.renribex.escort.end.1" to ".end.5"; a roll of 0 selects ".end.1".
            sender.sendSystemMessage(Component.translatable(
                    "professor.renribex.escort.end." + (prof.getRandom().nextInt(5) + 1)));
        });
    }
}
