/*
 * Handles a player's request to claim a core item from the professor. flagType 1 grants the
 * extended core, and any other value grants the outpost core. Each type has its own ten-minute
 * cooldown, stored as a game-time stamp in the player's persistent data. The server checks that
 * the professor exists, is alive and is within 64 blocks, enforces the cooldown, gives or drops
 * the item, records the time, and sends an affection-based line.
 */
package com.renribex.network;

import com.renribex.ModItems;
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
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ProfessorClaimFlagPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ProfessorClaimFlagPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_claim_flag"));

    /**
     * 20 ticks per second * 60 * 10 = 12000 ticks, which is ten minutes of game time.
     */
    private static final long CLAIM_COOLDOWN_TICKS = 20L * 60 * 10L;
    /**
     * Keeping separate keys means claiming one core type does not start the cooldown for the
     * other.
     */
    private static final String TAG_CLAIM_OUTPOST = "renribex_claim_outpost";
    private static final String TAG_CLAIM_EXTENDED = "renribex_claim_extended";
    private static final int CLAIM_LINE_COUNT = 3;
    private static final int CLAIM_COOLDOWN_LINE_COUNT = 2;

    private final int entityId;
    /** 0 = outpost_core, 1 = extended_core */
    private final int flagType;

    public ProfessorClaimFlagPacket(int entityId, int flagType) {
        this.entityId = entityId;
        this.flagType = flagType;
    }

    @Override
    public CustomPacketPayload.Type<ProfessorClaimFlagPacket> type() { return TYPE; }

    /**
     * entityId is sent as a four-byte int and flagType as a single byte, so flagType only
     * round-trips within -128..127.
     */
    public static final StreamCodec<FriendlyByteBuf, ProfessorClaimFlagPacket> STREAM_CODEC = StreamCodec.composite(
            StreamCodec.of((buf, v) -> buf.writeInt(v), buf -> buf.readInt()), p -> p.entityId,
            StreamCodec.of((buf, v) -> buf.writeByte(v), buf -> (int) buf.readByte()), p -> p.flagType,
            ProfessorClaimFlagPacket::new
    );

    public void handle(IPayloadContext ctx) {
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        ctx.enqueueWork(() -> {
            if (!(sender.level() instanceof ServerLevel sl)) return;
            var e = sl.getEntity(entityId);
            // A missing or dead professor gets an explanatory message, while the distance check
            // below fails silently.
            if (!(e instanceof SmilingProfessorEntity prof) || !prof.isAlive()) {
                sender.sendSystemMessage(Component.translatable("message.renribex.claim_flag.no_professor"));
                return;
            }
            if (sender.distanceToSqr(prof) > 64 * 64) return;
            long now = sl.getGameTime();
            // Affection always comes from the overworld's data, whichever dimension the sender is
            // in.
            float affection = ProfessorGlobalData.get(sl.getServer().overworld()).getAffection();
            String cooldownTag = flagType == 1 ? TAG_CLAIM_EXTENDED : TAG_CLAIM_OUTPOST;
            long lastClaim = sender.getPersistentData().getLong(cooldownTag);
            // A player who never claimed has no cooldown running
            if (sender.getPersistentData().contains(cooldownTag) && now - lastClaim < CLAIM_COOLDOWN_TICKS) {
                sender.sendSystemMessage(Component.translatable(
                        ProfessorAffectionTier.lineKey(affection, "professor.renribex.claim_cooldown", CLAIM_COOLDOWN_LINE_COUNT, sl.random)));
                return;
            }
            ItemStack flag = new ItemStack(flagType == 1 ? ModItems.PROFESSOR_EXTENDED_CORE_ITEM.get() : ModItems.PROFESSOR_OUTPOST_CORE_ITEM.get(), 1);
            // If the inventory has no room, the item is dropped at the player instead. Either way
            // the claim counts and the cooldown starts.
            if (!sender.getInventory().add(flag)) {
                sender.drop(flag, false);
            }
            sender.getPersistentData().putLong(cooldownTag, now);
            String base = flagType == 1 ? "professor.renribex.claim_extended" : "professor.renribex.claim_outpost";
            sender.sendSystemMessage(Component.translatable(
                    ProfessorAffectionTier.lineKey(affection, base, CLAIM_LINE_COUNT, sl.random)));
        });
    }
}
