/*
 * Starts home selection for the sending player on the professor with the payload's entity id. Once
 * the sender is known to be a ServerPlayer, the main-thread task resolves the id in the sender's
 * level, calls startHomeSelect and sends a chat prompt. Unlike base selection, there is no
 * farewell gate and no ServerLevel check, so the request goes ahead whenever the entity is found.
 */
package com.renribex.network;

import com.renribex.entity.SmilingProfessorEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ProfessorSetHomeSelectPacket implements CustomPacketPayload {
    public static final Type<ProfessorSetHomeSelectPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_set_home_select"));

    /**
     * ByteBufCodecs.INT gives the same four-byte int layout that the sibling packets build by hand
     * with writeInt and readInt.
     */
    public static final StreamCodec<FriendlyByteBuf, ProfessorSetHomeSelectPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, p -> p.entityId,
                    ProfessorSetHomeSelectPacket::new
            );

    @Override public Type<ProfessorSetHomeSelectPacket> type() { return TYPE; }

    private final int entityId;
    public ProfessorSetHomeSelectPacket(int entityId) { this.entityId = entityId; }

    public void handle(IPayloadContext ctx) {
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        int id = entityId;
        ctx.enqueueWork(() -> {
            var e = sender.level().getEntity(id);
            if (e instanceof SmilingProfessorEntity prof) {
                // If the id does not resolve to a SmilingProfessorEntity, neither the selection
                // nor the message happens.
                prof.startHomeSelect(sender);
                sender.sendSystemMessage(Component.translatable("professor.renribex.home.select"));
            }
        });
    }
}
