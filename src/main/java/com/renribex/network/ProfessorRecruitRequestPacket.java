/*
 * Server-side handler for a request to claim recruitment vouchers from a particular Smiling
 * Professor entity. It first checks that the entity is found in the sender's level and is alive.
 * It then applies a per-player cooldown stored in the player's persistent data. A successful claim
 * gives three vouchers and records the claim time. Reply lines are chosen by
 * ProfessorAffectionTier from the overworld's global affection, with separate key prefixes and
 * line counts for the cooldown and give cases.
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
 * GUI: Client → Server — リクルート券の受け取り申請。
 *
 * クールダウン中はサーバー側でゲートし、成功時のみ {@link ModItems#RECRUITMENT_VOUCHER}
 * を {@link #VOUCHERS_PER_CLAIM} 個付与してクロック開始。
 *
 * アフェクション段階別セリフを使うため、{@link ProfessorGlobalData} と
 * {@link ProfessorAffectionTier} に依存する。
 */
public class ProfessorRecruitRequestPacket implements CustomPacketPayload {

    public static final Type<ProfessorRecruitRequestPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_recruit_request"));

    public static final StreamCodec<FriendlyByteBuf, ProfessorRecruitRequestPacket> STREAM_CODEC =
        StreamCodec.of(
            (FriendlyByteBuf buf, ProfessorRecruitRequestPacket p) -> buf.writeInt(p.entityId),
            (FriendlyByteBuf buf) -> new ProfessorRecruitRequestPacket(buf.readInt()));

    /** 受け取りクールダウン: 12000ticks = 10 分。 */
    private static final long CLAIM_COOLDOWN_TICKS = 12000L;
    /**
     * Persistent-data key holding the game time of the player's last successful claim; it is
     * separate from the station claim key, so the two cooldowns run independently.
     */
    private static final String TAG_CLAIM = "renribex_recruit_claim";
    /** 1 回の受け取りで付与する券の数。 */
    private static final int VOUCHERS_PER_CLAIM = 3;
    /**
     * Number of variant lines passed to lineKey for the give and cooldown messages respectively.
     */
    private static final int GIVE_LINE_COUNT = 3;
    private static final int COOLDOWN_LINE_COUNT = 2;

    private final int entityId;

    @Override
    public CustomPacketPayload.Type<ProfessorRecruitRequestPacket> type() { return TYPE; }

    public ProfessorRecruitRequestPacket(int entityId) {
        this.entityId = entityId;
    }

    public void handle(IPayloadContext ctx) {
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        ctx.enqueueWork(() -> {
            Level level = sender.level();
            if (!(level instanceof ServerLevel sl)) return;

            // The id is resolved in the sender's own level, so a professor in another dimension
            // produces the no_professor message.
            Entity e = sl.getEntity(entityId);
            if (!(e instanceof SmilingProfessorEntity prof) || !prof.isAlive()) {
                sender.sendSystemMessage(Component.translatable("message.renribex.claim_flag.no_professor"));
                return;
            }

            long now = sl.getGameTime();
            // Affection always comes from the overworld's data, whatever dimension the sender is
            // in.
            float affection = ProfessorGlobalData.get(sl.getServer().overworld()).getAffection();
            long lastClaim = sender.getPersistentData().getLong(TAG_CLAIM);
            // The contains check matters because getLong returns 0 for a missing key: without it,
            // a first claim at game time 5000 would see 5000 - 0 < 12000 and be refused. With a
            // claim at 20000, a retry at 31999 is refused and one at 32000 succeeds.
            if (sender.getPersistentData().contains(TAG_CLAIM) && now - lastClaim < CLAIM_COOLDOWN_TICKS) {
                sender.sendSystemMessage(Component.translatable(
                    ProfessorAffectionTier.lineKey(affection, "professor.renribex.recruit.cooldown",
                        COOLDOWN_LINE_COUNT, sl.getRandom())));
                return;
            }

            ItemStack vouchers = new ItemStack(ModItems.RECRUITMENT_VOUCHER.get(), VOUCHERS_PER_CLAIM);
            // add shrinks the stack by whatever fits and can return true on a partial add, so
            // isEmpty is checked too and any remainder is dropped at the player.
            if (!sender.getInventory().add(vouchers) || !vouchers.isEmpty()) {
                sender.drop(vouchers, false);
            }
            // The claim time is recorded even when some vouchers were dropped, so the cooldown
            // starts at the moment of the claim.
            sender.getPersistentData().putLong(TAG_CLAIM, now);
            sender.sendSystemMessage(Component.translatable(
                ProfessorAffectionTier.lineKey(affection, "professor.renribex.recruit.give",
                    GIVE_LINE_COUNT, sl.getRandom())));
        });
    }
}
