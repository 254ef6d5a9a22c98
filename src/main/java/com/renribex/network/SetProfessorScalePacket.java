/*
 * Asks the server to change a SmilingProfessorEntity's model scale by network entity id. handle
 * resolves the sender, then queues a task that validates the scale and the sender's reach before
 * calling setModelScale.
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

/** Client→server: set a SmilingProfessorEntity's model scale. */
public class SetProfessorScalePacket implements CustomPacketPayload {

    private final int entityId;
    private final float scale;

    public static final Type<SetProfessorScalePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("renribex", "set_professor_scale"));

    public static final StreamCodec<FriendlyByteBuf, SetProfessorScalePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, p -> p.entityId,
            ByteBufCodecs.FLOAT, p -> p.scale,
            SetProfessorScalePacket::new
    );

    @Override
    public Type<SetProfessorScalePacket> type() { return TYPE; }

    public SetProfessorScalePacket(int entityId, float scale) {
        this.entityId = entityId;
        this.scale = scale;
    }

    public void handle(IPayloadContext ctx) {
        // The sender is resolved before queueing, and a context whose player is not a ServerPlayer
        // is dropped at once.
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        // Snapshot immutable primitives so the lambda is a pure side-effect task.
        final int id = entityId;
        final float s = scale;
        ctx.enqueueWork(() -> {
            // The id is looked up only in the sender's current level, so an unknown id or an
            // entity in another dimension yields null and fails the instanceof check below.
            Entity e = sender.level().getEntity(id);
            // Rejects NaN, infinities, zero and negative values such as -1.0; any positive finite
            // value passes unchanged.
            if (!Float.isFinite(s) || s <= 0f) return;
            // The sender must be within reach plus a 3.0-block margin of the entity.
            if (e instanceof SmilingProfessorEntity prof && sender.canInteractWithEntity(prof, 3.0)) {
                prof.setModelScale(s);
            }
        });
    }
}
