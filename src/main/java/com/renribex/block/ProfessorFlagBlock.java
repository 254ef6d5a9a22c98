/*
 * A flag block with a horizontal facing and a FlagType fixed per block instance. It has a tall,
 * thin shape, a ProfessorFlagBlockEntity and animated entity rendering. Using it on the client
 * opens the flag screen for its position. On the server, replacing it with a different block
 * removes its ProfessorFlagData entry. Unless a piston is moving it, the block then drops one
 * item, which holds the flag's level in custom data under LEVEL_TAG when that level is above zero.
 */
package com.renribex.block;

import com.renribex.client.ClientHooks;
import com.renribex.util.ClientSide;
import com.renribex.world.FlagType;
import com.renribex.world.ProfessorFlagData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Flag block. On server-side removal the flag is unregistered
 * and dropped as an item that keeps its level.
 */
public class ProfessorFlagBlock extends Block implements EntityBlock {

    /**
     * Custom-data key under which onRemove writes the flag level on the dropped stack.
     */
    public static final String LEVEL_TAG = "renribex_flag_level";
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Each block instance has one fixed type, so different flag kinds need separate block
     * instances.
     */
    private final FlagType type;

    public ProfessorFlagBlock(FlagType type) {
        super(BlockBehaviour.Properties.of()
                .strength(3.0f)
                .sound(SoundType.STONE)
                .noOcclusion());
        this.type = type;
        // NORTH is only the default; getStateForPlacement always sets a facing from the placer.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public FlagType getFlagType() { return type; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The flag faces the placer. A player looking north places a flag whose FACING is south.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /**
     * Block.box works in sixteenths. Here x and z run 4 to 12 (a centred half block) and y runs 0
     * to 31, about 1.94 blocks, so the shape extends into the space above.
     */
    protected static final VoxelShape BANNER_SHAPE =
            Block.box(4, 0, 4, 12, 31, 12);

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BANNER_SHAPE;
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same tall shape, so entities are stopped up to the full 31/16 height,
        // not only within the lower block.
        return BANNER_SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ProfessorFlagBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // With ENTITYBLOCK_ANIMATED no baked block model is drawn, so the flag's look comes from
        // the block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                            Player player, BlockHitResult hit) {
        if (level.isClientSide) {
            BlockPos p = pos;
            ClientSide.run(() -> ClientHooks.openProfessorFlag(p));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // This runs only when the block becomes a different block and only on a ServerLevel, where
        // the saved flag data lives. A facing-only state change skips it.
        if (!state.is(newState.getBlock()) && !level.isClientSide && (level instanceof ServerLevel sl)) {
            ProfessorFlagData data = ProfessorFlagData.get(sl);
            // A null entry means no flag is registered at this position, so neither removal nor a
            // drop happens.
            ProfessorFlagData.FlagEntry flag = data.getFlag(pos);
            if (flag != null) {
                // The level is copied before removeFlag so it can still be written to the dropped
                // stack.
                int lv = flag.level;
                data.removeFlag(pos);

                // Drop the flag as an item unless the block is moving via piston.
                if (!isMoving) {
                    ItemStack stack = new ItemStack(state.getBlock().asItem(), 1);
                    // A level of 0 or below leaves the stack without custom data, the same as a
                    // plain flag item.
                    if (lv > 0) {
                        net.minecraft.world.item.component.CustomData.update(
                                net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                                stack,
                                t -> t.putInt(LEVEL_TAG, lv));
                    }
                    // The item spawns at the block centre. The default pick-up delay stops anyone
                    // from collecting it on the very tick it appears.
                    net.minecraft.world.entity.item.ItemEntity item =
                            new net.minecraft.world.entity.item.ItemEntity(sl,
                                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
                    item.setDefaultPickUpDelay();
                    sl.addFreshEntity(item);
                }
            }
        }
        // The superclass runs on every path, including client and same-block cases, so the base
        // removal steps such as block-entity cleanup still happen.
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
