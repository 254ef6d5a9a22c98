/*
 * Carries a mine-mode id between the two sides; when a server receives it, the id is stored on the
 * player's exoskeleton item and the player's selections are persisted. The codec writes only the
 * id, as a UTF-8 string, and every item change runs as work queued for the main thread, not on the
 * network thread.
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

public class MineModePacket implements CustomPacketPayload {

    private final String modeId;

    public static final Type<MineModePacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("renribex", "mine_mode"));
    public static final StreamCodec<FriendlyByteBuf, MineModePacket> STREAM_CODEC =
        StreamCodec.composite(ByteBufCodecs.STRING_UTF8, p -> p.modeId, MineModePacket::new);

    @Override public Type<MineModePacket> type() { return TYPE; }

    public MineModePacket(String modeId) {
        this.modeId = modeId;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A player that is not a ServerPlayer means the packet arrived on a client, where it
            // is registered too but does nothing.
            ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
            if (player == null) return;
            ItemStack exo = ExoskeletonGrappleHandler.getExo(player);
            // With no exoskeleton found there is nothing to update, so neither the mode nor the
            // persisted selections change.
            if (exo.isEmpty()) return;
            ExoskeletonGrappleModes.setMineMode(exo, modeId);
            ExoskeletonGrappleHandler.persistSelections(player);
        });
    }
}
