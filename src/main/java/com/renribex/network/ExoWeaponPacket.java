/*
 * Payload naming a weapon id. On the game thread, if the sender is a server player wearing an
 * exoskeleton, it stores that id as the exoskeleton's selected weapon and persists the player's
 * selections.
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

/** Set which weapon the player has selected. */
public class ExoWeaponPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ExoWeaponPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "exo_weapon"));

    /**
     * The id is sent as a single UTF-8 string field.
     */
    public static final StreamCodec<FriendlyByteBuf, ExoWeaponPacket> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, p -> p.weaponId,
        ExoWeaponPacket::new
    );

    private final String weaponId;

    @Override public CustomPacketPayload.Type<ExoWeaponPacket> type() { return TYPE; }

    public ExoWeaponPacket(String weaponId) { this.weaponId = weaponId; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Anything other than a ServerPlayer leaves player null, and then nothing runs.
            ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
            if (player != null) {
                ItemStack exo = ExoskeletonGrappleHandler.getExo(player);
                // Without a worn exoskeleton the request is dropped and nothing is persisted.
                if (!exo.isEmpty()) {
                    ExoskeletonGrappleModes.setWeapon(exo, weaponId);
                    ExoskeletonGrappleHandler.persistSelections(player);
                }
            }
        });
    }
}
