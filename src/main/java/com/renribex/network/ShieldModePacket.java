/*
 * Sends a shield mode id chosen on the client. On the server thread, handle finds the sender's
 * exoskeleton stack, writes the mode into it, and then saves the player's selections.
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

/** C→S: select the default shield mode. */
public class ShieldModePacket implements CustomPacketPayload {

    private final String modeId;

    public static final Type<ShieldModePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("renribex", "shield_mode"));

    /**
     * STRING_UTF8 uses the default maximum string length, and the id is not checked against known
     * modes in this class.
     */
    public static final StreamCodec<FriendlyByteBuf, ShieldModePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, p -> p.modeId,
            ShieldModePacket::new
    );

    @Override
    public Type<ShieldModePacket> type() { return TYPE; }

    public ShieldModePacket(String modeId) {
        this.modeId = modeId;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var player = ctx.player() instanceof ServerPlayer sp ? sp : null;
            if (player == null) return;
            ItemStack exo = ExoskeletonGrappleHandler.getExo(player);
            // Without an exoskeleton stack there is nothing to update, so persistSelections is
            // skipped as well.
            if (exo.isEmpty()) return;
            ExoskeletonGrappleModes.setShieldMode(exo, modeId);
            // Runs after the stack is modified so the saved selections include the new mode.
            ExoskeletonGrappleHandler.persistSelections(player);
        });
    }
}
