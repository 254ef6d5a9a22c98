/*
 * Handles a client request about the patrol flag at a block position. With upgrade false it only
 * reports; with upgrade true it tries to raise the flag's level by one in exchange for emeralds.
 * The flag is looked up in the ProfessorFlagData of the sender's level, and if none exists at that
 * position no reply is sent. Otherwise the outcome ("max", "need", "ok", or null for a plain
 * query) is packed with the flag's current state into a ProfessorFlagInfoPacket and sent back to
 * the sender.
 */
package com.renribex.network;

import com.renribex.world.ProfessorFlagData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * flag-security GUI: Client → Server — クエリと upgrade 申請。
 *
 * {@code upgrade=true} のときはレベルを 1 上げる（エメラルド消費）。
 * フラグが見つかれば、どちらのケースでもサーバーは完全な状態の {@link ProfessorFlagInfoPacket} で返答する。
 */
public class ProfessorFlagQueryPacket implements CustomPacketPayload {

    public static final Type<ProfessorFlagQueryPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "professor_flag_query"));

    /**
     * The boolean uses an inline codec built from writeBoolean and readBoolean, encoded after the
     * position.
     */
    public static final StreamCodec<FriendlyByteBuf, ProfessorFlagQueryPacket> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC, p -> p.pos,
            StreamCodec.of(
                (FriendlyByteBuf buf, Boolean v) -> buf.writeBoolean(v),
                (FriendlyByteBuf buf) -> buf.readBoolean()),
            p -> p.upgrade,
            ProfessorFlagQueryPacket::new);

    private final BlockPos pos;
    private final boolean upgrade;

    @Override
    public CustomPacketPayload.Type<ProfessorFlagQueryPacket> type() { return TYPE; }

    public ProfessorFlagQueryPacket(BlockPos pos, boolean upgrade) {
        this.pos     = pos;
        this.upgrade = upgrade;
    }

    public void handle(IPayloadContext ctx) {
        // Senders that are not server players are dropped before any work is queued.
        ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
        if (sender == null) return;
        ctx.enqueueWork(() -> {
            Level level = sender.level();
            if (!(level instanceof ServerLevel sl)) return;
            ProfessorFlagData data = ProfessorFlagData.get(sl);
            ProfessorFlagData.FlagEntry flag = data.getFlag(pos);
            // A missing flag returns with no reply, so the client gets no packet for that
            // position.
            if (flag == null) return;

            String msg = null;
            if (upgrade) {
                // The level cap is checked before the emerald count, so a flag at level 3 with
                // maxLevel 3 reports "max" whatever the player holds.
                if (flag.level >= flag.type.maxLevel) {
                    msg = "max";
                } else {
                    int cost = flag.type.upgradeCost;
                    int have = countEmeralds(sender);
                    // For example, with cost 5 and 4 emeralds held the result is "need" and
                    // nothing is removed.
                    if (have < cost) {
                        msg = "need";
                    } else {
                        // Emeralds are removed before the level rises, and setDirty marks the
                        // saved data so the new level is written out when it is next saved.
                        removeEmeralds(sender, cost);
                        flag.level++;
                        data.setDirty();
                        msg = "ok";
                    }
                }
            }

            // The reply is built after any upgrade, so it carries the updated level along with a
            // fresh alive count.
            ModNetwork.sendToPlayer(sender,
                new ProfessorFlagInfoPacket(
                    pos,
                    flag.type.ordinal(),
                    flag.level,
                    countAlive(sl, flag),
                    flag.desiredCount(),
                    flag.type.upgradeCost,
                    flag.type.maxLevel,
                    msg));
        });
    }

    /**
     * Counts only patrol UUIDs that resolve in this level to a living Mob. Entities in another
     * dimension, unloaded ones and non-Mob entities are skipped, so the result can be lower than
     * the number of patrols.
     */
    private static int countAlive(ServerLevel sl, ProfessorFlagData.FlagEntry flag) {
        int n = 0;
        for (UUID u : flag.patrols) {
            Entity e = sl.getEntity(u);
            if (e instanceof Mob mob && mob.isAlive()) n++;
        }
        return n;
    }

    private static int countEmeralds(ServerPlayer p) {
        return p.getInventory().countItem(Items.EMERALD);
    }

    /**
     * Removes up to amount emeralds, passing the player's crafting grid as the extra container the
     * removal may also draw from.
     */
    private static void removeEmeralds(ServerPlayer p, int amount) {
        p.getInventory().clearOrCountMatchingItems(
            s -> s.is(Items.EMERALD), amount, p.inventoryMenu.getCraftSlots());
    }
}
