/*
 * Server-side handler for a request to claim station vouchers from a Smiling Professor entity. It
 * follows the same steps as the recruitment claim: find a living professor in the sender's level,
 * check a per-player cooldown kept in persistent data, then give sixteen vouchers and store the
 * claim time. Messages are chosen from station-specific key prefixes by ProfessorAffectionTier
 * using the overworld's affection value.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * GUI: Client → Server — 配置用の券の受け取り申請。
 *
 * 成功時のみ {@link ModItems#STATION_VOUCHER} を 16 個付与してクロック開始。
 * クールダウン中はサーバー側でゲートする。
 */
public class ProfessorStationRequestPacket implements CustomPacketPayload {

    public static final Type<ProfessorStationRequestPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_station_request"));

    public static final StreamCodec<FriendlyByteBuf, ProfessorStationRequestPacket> STREAM_CODEC =
        StreamCodec.of(
            (FriendlyByteBuf buf, ProfessorStationRequestPacket p) -> buf.writeInt(p.entityId),
            (FriendlyByteBuf buf) -> new ProfessorStationRequestPacket(buf.readInt()));

    /** 受け取りクールダウン: 12000ticks = 10 分。 */
    private static final long CLAIM_COOLDOWN_TICKS = 12000L;
    /**
     * This key differs from the recruitment claim's key, so claiming here does not block a
     * recruitment claim and vice versa.
     */
    private static final String TAG_CLAIM = "renribex_station_claim";
    private static final int VOUCHERS_PER_CLAIM = 16;
    /**
     * Variant line counts that lineKey chooses among for the give and cooldown replies.
     */
    private static final int GIVE_LINE_COUNT = 3;
    private static final int COOLDOWN_LINE_COUNT = 2;

    private final int entityId;

    @Override
    public CustomPacketPayload.Type<ProfessorStationRequestPacket> type() { return TYPE; }

    public ProfessorStationRequestPacket(int entityId) {
        this.entityId = entityId;
    }

    public void handle(IPayloadContext ctx) {
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        ctx.enqueueWork(() -> {
            Level level = sender.level();
            if (!(level instanceof ServerLevel sl)) return;

            // Entity network ids are resolved only in the sender's level; an absent or dead
            // professor ends the request with a message.
            Entity e = sl.getEntity(entityId);
            if (!(e instanceof SmilingProfessorEntity prof) || !prof.isAlive()) {
                sender.sendSystemMessage(Component.translatable("message.renribex.claim_flag.no_professor"));
                return;
            }

            long now = sl.getGameTime();
            float affection = ProfessorGlobalData.get(sl.getServer().overworld()).getAffection();
            long lastClaim = sender.getPersistentData().getLong(TAG_CLAIM);
            // Without the contains check, the 0 that getLong returns for an absent key would block
            // a first claim made before game time 12000. For example, a claim at 40000 blocks
            // retries until game time 52000.
            if (sender.getPersistentData().contains(TAG_CLAIM) && now - lastClaim < CLAIM_COOLDOWN_TICKS) {
                sender.sendSystemMessage(Component.translatable(
                    ProfessorAffectionTier.lineKey(affection, "professor.renribex.station.cooldown",
                        COOLDOWN_LINE_COUNT, sl.getRandom())));
                return;
            }

            ItemStack vouchers = new ItemStack(ModItems.STATION_VOUCHER.get(), VOUCHERS_PER_CLAIM);
            // A partial add still shrinks the stack, so the isEmpty test catches leftovers and
            // drops them rather than losing them.
            if (!sender.getInventory().add(vouchers) || !vouchers.isEmpty()) {
                sender.drop(vouchers, false);
            }
            // The timestamp is written only on the success path, so a refused or failed request
            // never restarts the clock.
            sender.getPersistentData().putLong(TAG_CLAIM, now);
            sender.sendSystemMessage(Component.translatable(
                ProfessorAffectionTier.lineKey(affection, "professor.renribex.station.give",
                    GIVE_LINE_COUNT, sl.getRandom())));
        });
    }
}
