/*
 * Lets a client ask the professor to start escorting them. On the server thread the request goes
 * ahead only if the entity is a SmilingProfessorEntity in a ServerLevel and the level's
 * ProfessorGlobalData reports the farewell as done. It then calls startEscort with the sender and
 * sends one of five random start lines.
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

public class ProfessorEscortStartPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ProfessorEscortStartPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_escort_start"));

    private final int entityId;

    public ProfessorEscortStartPacket(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public CustomPacketPayload.Type<ProfessorEscortStartPacket> type() { return TYPE; }

    /**
     * The packet carries only the entity id, as a four-byte int.
     */
    public static final StreamCodec<FriendlyByteBuf, ProfessorEscortStartPacket> STREAM_CODEC = StreamCodec.composite(
            StreamCodec.of((buf, v) -> buf.writeInt(v), buf -> buf.readInt()), p -> p.entityId,
            ProfessorEscortStartPacket::new
    );

    public void handle(IPayloadContext ctx) {
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        int id = this.entityId;
        ctx.enqueueWork(() -> {
            var e = sender.level().getEntity(id);
            if (!(e instanceof SmilingProfessorEntity prof)) return;
            if (!(e.level() instanceof ServerLevel sl)) return;
            // Until the farewell is done, the request is ignored without any message to the
            // player.
            if (!ProfessorGlobalData.get(sl).isFarewellDone()) return;
            prof.startEscort(sender);
            // nextInt(5) + 1 yields 1..5, so the keys escort.start.1 through escort.start.5 are
            // the only ones used.
            sender.sendSystemMessage(Component.translatable(
                    "professor.renribex.escort.start." + (prof.getRandom().nextInt(5) + 1)));
        });
    }
}
