/*
 * Carries six named selection strings over the network to GrappleWheelClient, which receives them
 * on the game thread. The strings travel as UTF-8 in a fixed order and are passed through
 * unchanged.
 */
package com.renribex.network;

import com.renribex.client.GrappleWheelClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SelectionSyncPacket implements CustomPacketPayload {
    private final String weapon;
    private final String grapple;
    private final String shield;
    private final String foot;
    private final String mine;
    private final String thrown;

    public static final Type<SelectionSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "selection_sync"));

    /**
     * Field order here must match the constructor's parameter order, because composite hands the
     * decoded values to it positionally; swapping two lines would silently swap selections.
     */
    public static final StreamCodec<FriendlyByteBuf, SelectionSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, p -> p.weapon,
            ByteBufCodecs.STRING_UTF8, p -> p.grapple,
            ByteBufCodecs.STRING_UTF8, p -> p.shield,
            ByteBufCodecs.STRING_UTF8, p -> p.foot,
            ByteBufCodecs.STRING_UTF8, p -> p.mine,
            ByteBufCodecs.STRING_UTF8, p -> p.thrown,
            SelectionSyncPacket::new);

    @Override
    public Type<SelectionSyncPacket> type() { return TYPE; }

    public SelectionSyncPacket(String weapon, String grapple, String shield,
                               String foot, String mine, String thrown) {
        this.weapon = weapon; this.grapple = grapple; this.shield = shield;
        this.foot = foot; this.mine = mine; this.thrown = thrown;
    }

    /**
     * Copies the fields into locals and defers applySyncedSelections to the thread that ctx runs
     * queued work on, rather than running it on the network thread.
     */
    public void handle(IPayloadContext ctx) {
        String w = weapon, g = grapple, s = shield, f = foot, m = mine, t = thrown;
        ctx.enqueueWork(() -> GrappleWheelClient.applySyncedSelections(w, g, s, f, m, t));
    }
}
