/*
 * A block with glass sound and no occlusion that carries a CinematicBeaconBlockEntity. When a
 * player uses it without an item, the client opens the cinematic beacon screen for the block's
 * position. On the server the interaction only reports success, so nothing there changes.
 */
package com.renribex.block;

import com.renribex.client.ClientHooks;
import com.renribex.util.ClientSide;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Beacon block that opens the cinematic beacon screen when used on the client.
 */
public class CinematicBeaconBlock extends Block implements EntityBlock {

    public CinematicBeaconBlock() {
        // No occlusion lets neighbouring faces show through this block. The conductor predicate
        // returns false, so the block never passes redstone power.
        super(BlockBehaviour.Properties.of()
                .strength(2.0f)
                .sound(SoundType.GLASS)
                .noOcclusion()
                .isRedstoneConductor((s, w, p) -> false));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CinematicBeaconBlockEntity(pos, state);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                            Player player, BlockHitResult hit) {
        // The screen is opened only on the logical client, with the captured position passed to
        // ClientHooks.
        if (level.isClientSide()) {
            BlockPos p = pos;
            ClientSide.run(() -> ClientHooks.openCinematicBeacon(p));
        }
        // SUCCESS is returned on both sides, so the use counts as handled whichever side runs it.
        return InteractionResult.SUCCESS;
    }
}
