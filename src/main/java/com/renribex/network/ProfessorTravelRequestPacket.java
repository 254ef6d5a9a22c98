/*
 * Turns a client's travel request into a destination for a Smiling Professor entity. With toHome
 * set, the sender's respawn position and dimension are used when both exist. Otherwise, and
 * whenever toHome is false, the faction target from ProfessorGlobalData is used in the overworld.
 * If no destination resolves, the sender is told and no travel starts; otherwise the entity, the
 * sender, the dimension and the position go to startTravel.
 */
package com.renribex.network;

import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.ProfessorGlobalData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * GUI: Client → Server — 顔合わせ画面の旅行要求。
 *
 * {@code toHome} のときはリスポーン地点へ、ベッド情報がなければ勢力拠点へ向かう。
 * 解決されたターゲットを {@link SmilingProfessorEntity#startTravel} へ転送する。
 */
public class ProfessorTravelRequestPacket implements CustomPacketPayload {

    public static final Type<ProfessorTravelRequestPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_travel_request"));

    public static final StreamCodec<FriendlyByteBuf, ProfessorTravelRequestPacket> STREAM_CODEC =
        StreamCodec.of(
            (FriendlyByteBuf buf, ProfessorTravelRequestPacket p) -> {
                buf.writeInt(p.entityId);
                buf.writeBoolean(p.toHome);
            },
            (FriendlyByteBuf buf) -> new ProfessorTravelRequestPacket(buf.readInt(), buf.readBoolean()));

    private final int entityId;
    private final boolean toHome;

    @Override
    public CustomPacketPayload.Type<ProfessorTravelRequestPacket> type() { return TYPE; }

    public ProfessorTravelRequestPacket(int entityId, boolean toHome) {
        this.entityId = entityId;
        this.toHome = toHome;
    }

    public void handle(IPayloadContext ctx) {
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        // Copies the fields into finals for capture by the queued lambda.
        final int id = entityId;
        final boolean toHome = this.toHome;
        ctx.enqueueWork(() -> {
            // The professor is looked up in the sender's level; if it is not found there, the
            // request ends silently.
            Entity e = sender.level().getEntity(id);
            if (!(e instanceof SmilingProfessorEntity prof)) return;
            Level level = e.level();
            if (!(level instanceof ServerLevel sl)) return;

            // Global data is read from the professor's own level.
            ProfessorGlobalData data = ProfessorGlobalData.get(sl);
            // Overworld stays the dimension for every faction-target destination; only a found
            // respawn point replaces it.
            ResourceKey<Level> dim = Level.OVERWORLD;
            BlockPos dest;
            if (toHome) {
                BlockPos bed = sender.getRespawnPosition();
                ResourceKey<Level> bedDim = sender.getRespawnDimension();
                // Both the position and the dimension are required; if either is missing, the
                // request falls back to the faction target.
                if (bed != null && bedDim != null) {
                    dest = bed; dim = bedDim;
                } else {
                    dest = data.getFactionTarget();
                    // The no_home message is sent before the faction target is checked, so a
                    // player can receive both no_home and no_base.
                    sender.sendSystemMessage(Component.translatable("message.renribex.travel.no_home"));
                }
            } else {
                dest = data.getFactionTarget();
            }
            // A null faction target ends the request here, so startTravel is never given a null
            // destination.
            if (dest == null) {
                sender.sendSystemMessage(Component.translatable("message.renribex.travel.no_base"));
                return;
            }
            prof.startTravel(sender, dim, dest);
        });
    }
}
