/*
 * Lets a client flip the single ammo-exemption flag stored in the level's ProfessorGlobalData. The
 * server accepts the request only from a ServerPlayer, for a SmilingProfessorEntity in a
 * ServerLevel within 64 blocks of the sender. It then toggles the flag, resyncs the professor from
 * the global data, and replies with a line picked by current affection. The change is also logged.
 */
package com.renribex.network;

import com.mojang.logging.LogUtils;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.ProfessorAffectionTier;
import com.renribex.world.ProfessorGlobalData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;

public class ProfessorAmmoTogglePacket implements CustomPacketPayload {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Number of line variants per ammo message key. */
    private static final int AMMO_LINE_COUNT = 3;

    public static final CustomPacketPayload.Type<ProfessorAmmoTogglePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_ammo_toggle"));

    private final int entityId;

    public ProfessorAmmoTogglePacket(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public CustomPacketPayload.Type<ProfessorAmmoTogglePacket> type() {
        return TYPE;
    }

    /**
     * The entity id is sent as a fixed four-byte int.
     */
    public static final StreamCodec<FriendlyByteBuf, ProfessorAmmoTogglePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeInt(p.entityId),
            buf -> new ProfessorAmmoTogglePacket(buf.readInt())
    );

    public void handle(IPayloadContext ctx) {
        // If the context player is not a ServerPlayer, the request is dropped before any work is
        // queued.
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        int id = this.entityId;
        ctx.enqueueWork(() -> {
            var e = sender.level().getEntity(id);
            if (!(e instanceof SmilingProfessorEntity prof) || !(e.level() instanceof ServerLevel sl)) return;
            // Squared distances are compared, so 64 * 64 = 4096 means a 64-block radius without
            // taking a square root.
            if (sender.distanceToSqr(prof) > 64 * 64) return;
            ProfessorGlobalData data = ProfessorGlobalData.get(sl);
            // toggleAmmoExempt returns the new state: true selects the "stop" line key and false
            // selects the "give" key.
            boolean now = data.toggleAmmoExempt();
            // The professor is resynced so the entity reflects the flag just changed in the shared
            // data.
            prof.syncFromGlobalData(sl);
            sender.sendSystemMessage(Component.translatable(
                    ProfessorAffectionTier.lineKey(data.getAffection(),
                            now ? "professor.renribex.ammo.stop" : "professor.renribex.ammo.give",
                            AMMO_LINE_COUNT, sl.random)));
            LOGGER.info("[Ammo] player {} toggled ammo exemption -> {}", sender.getGameProfile().getName(), now);
        });
    }
}
