/*
 * Handles a client's request to clear a spore block at a position by charging a fixed 16 emeralds.
 * On the main thread the handler rechecks that the chunk is loaded, the player is within reach and
 * the block is still a spore. It then counts emeralds across the main inventory before taking any,
 * so a player who is short loses nothing. Only after payment does it drop the position from the
 * shared spore record, replace the block with air and show particles.
 */
package com.renribex.network;

import com.renribex.block.OrcSporeBlock;
import com.renribex.world.OrcSporeData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C→S: the player confirmed the spore cleanup.
 * Server validates inventory, consumes emeralds, and removes the block.
 */
public class SporeCleanupConfirmPacket implements CustomPacketPayload {

    public static final Type<SporeCleanupConfirmPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "spore_cleanup_confirm"));

    /**
     * Only the position travels over the wire; the price is fixed on the server.
     */
    public static final StreamCodec<FriendlyByteBuf, SporeCleanupConfirmPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC,
                    p -> p.pos,
                    SporeCleanupConfirmPacket::new
            );

    private final BlockPos pos;

    @Override public Type<SporeCleanupConfirmPacket> type() { return TYPE; }

    public SporeCleanupConfirmPacket(BlockPos pos) {
        this.pos = pos;
    }

    public void handle(IPayloadContext ctx) {
        // A packet with no sending player is ignored.
        if (!(ctx.player() instanceof ServerPlayer player)) return;

        BlockPos pos = this.pos;

        ctx.enqueueWork(() -> {
            Level level = player.level();
            if (!(level instanceof ServerLevel serverLevel)) return;
            // canInteractWithBlock with 1.0 of extra reach rejects positions the player could not
            // normally reach.
            if (!serverLevel.isLoaded(pos) || !player.canInteractWithBlock(pos, 1.0)) return;

            BlockState state = serverLevel.getBlockState(pos);
            if (!(state.getBlock() instanceof OrcSporeBlock)) {
                player.sendSystemMessage(Component.translatable("message.renribex.spore.gone"));
                return;
            }

            final int cost = 16;
            // The first pass only counts; for example, stacks of 10 and 4 give 14, which is below
            // 16, so the player gets the not_enough message and no stack is touched.
            int available = 0;
            for (ItemStack s : player.getInventory().items) {
                if (!s.isEmpty() && s.is(Items.EMERALD)) available += s.getCount();
            }
            if (available < cost) {
                player.sendSystemMessage(Component.translatable(
                        "message.renribex.spore.not_enough", cost));
                return;
            }

            // Consume emeralds
            int remaining = cost;
            // The second pass takes from stacks in inventory order until 16 are gone; with two
            // stacks of 10, the first is emptied and 6 are taken from the second.
            for (ItemStack s : player.getInventory().items) {
                if (remaining <= 0) break;
                if (!s.isEmpty() && s.is(Items.EMERALD)) {
                    int take = Math.min(s.getCount(), remaining);
                    s.shrink(take);
                    remaining -= take;
                }
            }

            // Remove the spore block and clean up SavedData
            OrcSporeData.get(serverLevel).remove(pos);
            // Flag 3 both updates neighbouring blocks and sends the change to clients.
            serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            serverLevel.sendParticles(
                    ParticleTypes.POOF,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    16, 0.4, 0.4, 0.4, 0.05);

            player.sendSystemMessage(Component.translatable(
                    "message.renribex.spore.cleaned", cost));
        });
    }
}
