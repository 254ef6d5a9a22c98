/*
 * Payload holding one float strength; when handled, it queues a slam camera shake with that
 * strength on the game thread.
 */
package com.renribex.network;

import com.renribex.client.ClientModEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Triggers the slam camera shake on the client. */
public class CameraShakePacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CameraShakePacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "camera_shake"));

    /**
     * Writes the strength as a raw 4-byte float and reads it back the same way.
     */
    public static final StreamCodec<FriendlyByteBuf, CameraShakePacket> STREAM_CODEC = StreamCodec.composite(
        StreamCodec.of((FriendlyByteBuf buf, Float v) -> buf.writeFloat(v), (FriendlyByteBuf buf) -> buf.readFloat()),
        p -> p.strength,
        CameraShakePacket::new
    );

    private final float strength;

    @Override
    public CustomPacketPayload.Type<CameraShakePacket> type() { return TYPE; }

    public CameraShakePacket(float strength) { this.strength = strength; }

    public void handle(IPayloadContext ctx) {
        float s = strength;
        // Queued through enqueueWork so the shake starts on the main thread.
        ctx.enqueueWork(() -> ClientModEvents.CameraShakeHandler.triggerSlamShake(s));
    }
}
