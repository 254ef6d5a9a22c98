/*
 * Sent when a player feeds a begging professor. On the server thread the entity id is resolved in
 * the sender's level. For a SmilingProfessorEntity, feedFood is called with the sender. The sender
 * then gets a ProfessorFeedResultPacket with the same id, a type code and the key feedFood
 * returned.
 */
package com.renribex.network;

import com.renribex.entity.SmilingProfessorEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ProfessorBegFeedPacket implements CustomPacketPayload {

    private final int entityId;

    public static final CustomPacketPayload.Type<ProfessorBegFeedPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_beg_feed"));

    public static final StreamCodec<FriendlyByteBuf, ProfessorBegFeedPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, p -> p.entityId,
                    ProfessorBegFeedPacket::new);

    @Override
    public CustomPacketPayload.Type<ProfessorBegFeedPacket> type() { return TYPE; }

    public ProfessorBegFeedPacket(int entityId) { this.entityId = entityId; }

    public void handle(IPayloadContext ctx) {
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        // Only a ServerPlayer sender is accepted, and it is captured before queuing so the task
        // can use it directly.
        if (sender == null) return;
        int id = this.entityId;
        ctx.enqueueWork(() -> {
            Entity e = sender.level().getEntity(id);
            // No reply is sent when the id does not resolve or the entity is not a professor.
            if (e instanceof SmilingProfessorEntity prof && !prof.level().isClientSide) {
                String key = prof.feedFood(sender);
                // feedFood's result becomes a code: null gives type 0 with an empty string, and
                // any non-null key k gives type 1 with k.
                int type = (key == null) ? 0 : 1;
                // The reply goes only to the sender, and the null key has already been swapped for
                // an empty string, so the result packet never carries null.
                ModNetwork.sendToPlayer(sender,
                        new ProfessorFeedResultPacket(id, type, key == null ? "" : key));
            }
        });
    }
}
