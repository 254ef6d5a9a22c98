/*
 * Carries a world position and a damage amount to the client. Handling queues a call to
 * ExoskeletonHelmetClient.addDamagePopup with those four values. The stream codec writes x, y and
 * z as doubles and then amount as a float. It reads them back in the same order and rebuilds the
 * packet through the four-argument constructor.
 */
package com.renribex.network;

import com.renribex.client.ExoskeletonHelmetClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class DamagePopupPacket implements CustomPacketPayload {

    private final double x, y, z;
    private final float amount;

    public static final CustomPacketPayload.Type<DamagePopupPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "damage_popup"));

    /**
     * composite hands the decoded values to DamagePopupPacket::new by position, so this field
     * order must match the constructor's parameter order; swapping two doubles would move the
     * popup.
     */
    public static final StreamCodec<FriendlyByteBuf, DamagePopupPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, p -> p.x,
            ByteBufCodecs.DOUBLE, p -> p.y,
            ByteBufCodecs.DOUBLE, p -> p.z,
            ByteBufCodecs.FLOAT, p -> p.amount,
            DamagePopupPacket::new
    );

    @Override
    public CustomPacketPayload.Type<DamagePopupPacket> type() { return TYPE; }

    public DamagePopupPacket(double x, double y, double z, float amount) {
        this.x = x; this.y = y; this.z = z; this.amount = amount;
    }

    public void handle(IPayloadContext ctx) {
        // The fields are copied into locals so the queued lambda captures only the four numbers
        // rather than the packet instance.
        double x = this.x;
        double y = this.y;
        double z = this.z;
        float amount = this.amount;
        // enqueueWork defers the popup call to the main game thread instead of running it on the
        // network thread.
        ctx.enqueueWork(() -> ExoskeletonHelmetClient.addDamagePopup(x, y, z, amount));
    }
}
