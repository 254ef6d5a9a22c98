/*
 * Payload naming a foot device mode id. A server player wearing an exoskeleton has that mode
 * stored on the exoskeleton and the selections persisted, all on the game thread.
 */
package com.renribex.network;

import com.renribex.event.ExoskeletonGrappleHandler;
import com.renribex.item.exoskeleton.ExoskeletonGrappleModes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Set active foot device. */
public class FootDeviceModePacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FootDeviceModePacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "foot_device_mode"));

    public static final StreamCodec<FriendlyByteBuf, FootDeviceModePacket> STREAM_CODEC = StreamCodec.composite(
        StreamCodec.of((FriendlyByteBuf buf, String v) -> buf.writeUtf(v), (FriendlyByteBuf buf) -> buf.readUtf(32767)),
        p -> p.modeId,
        FootDeviceModePacket::new
    );

    private final String modeId;

    @Override public CustomPacketPayload.Type<FootDeviceModePacket> type() { return TYPE; }

    public FootDeviceModePacket(String modeId) { this.modeId = modeId; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only a ServerPlayer sender is acted on.
            ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
            if (player != null) {
                ItemStack exo = ExoskeletonGrappleHandler.getExo(player);
                // An empty exoskeleton stack means no change and no persist call.
                if (!exo.isEmpty()) {
                    ExoskeletonGrappleModes.setFootDeviceMode(exo, modeId);
                    ExoskeletonGrappleHandler.persistSelections(player);
                }
            }
        });
    }
}
