package com.renribex.block;

import com.renribex.menu.ExoskeletonModBenchMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Exo-Mod Bench. Using it opens the bench menu, where modules are installed on the worn
 * exoskeleton.
 */
public class ExoskeletonModBenchBlock extends Block implements EntityBlock {

    public ExoskeletonModBenchBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(3.5f)
                .sound(SoundType.METAL)
                .noOcclusion());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ExoskeletonModBenchBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // The block entity renderer draws the bench.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                            Player player, BlockHitResult hit) {
        // The server opens the menu; the client gets it through the menu type's factory.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ExoskeletonModBenchBlockEntity bench) {
            player.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new ExoskeletonModBenchMenu(id, inv, bench), getName()));
        }
        return InteractionResult.SUCCESS;
    }
}
