/*
 * Payload naming a grapple mode id. On the game thread, it sets that mode on a server player's
 * worn exoskeleton and then persists the player's selections.
 */
package com.renribex.network;

import com.renribex.event.ExoskeletonGrappleHandler;
import com.renribex.item.exoskeleton.ExoskeletonGrappleModes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Set active grapple mode. */
public class GrappleModePacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<GrappleModePacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "grapple_mode"));

    /**
     * Carries a single UTF-8 string, the mode id.
     */
    public static final StreamCodec<FriendlyByteBuf, GrappleModePacket> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, p -> p.modeId,
        GrappleModePacket::new
    );

    private final String modeId;

    @Override public CustomPacketPayload.Type<GrappleModePacket> type() { return TYPE; }

    public GrappleModePacket(String modeId) { this.modeId = modeId; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Any sender other than a ServerPlayer is ignored.
            ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
            if (player != null) {
                ItemStack exo = ExoskeletonGrappleHandler.getExo(player);
                // Only a worn exoskeleton is changed; otherwise the packet does nothing.
                if (!exo.isEmpty()) {
                    ExoskeletonGrappleModes.setGrappleMode(exo, modeId);
                    ExoskeletonGrappleHandler.persistSelections(player);
                }
            }
        });
    }
}
