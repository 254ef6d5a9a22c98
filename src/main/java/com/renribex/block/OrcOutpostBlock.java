/*
 * Defines the orc flag block: it cannot be broken, it faces one of four horizontal directions and
 * it carries an OrcOutpostType fixed when the block is constructed. The FACING property is
 * registered in createBlockStateDefinition, set to north in the default state and replaced at
 * placement by the placer's direction. Each placed block gets an OrcOutpostBlockEntity for
 * drawing, and using the block opens the outpost screen on the client only.
 */
package com.renribex.block;

import com.renribex.client.ClientHooks;
import com.renribex.util.ClientSide;
import com.renribex.world.OrcOutpostType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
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

/**
 * Orc flag block of an outpost or stronghold. It cannot be mined: using it opens the outpost
 * screen, and OrcOutpostHandler removes it once its removal fight is won.
 */
public class OrcOutpostBlock extends Block implements EntityBlock {

    /**
     * The only state property; the vanilla horizontal facing allows north, south, east and west,
     * never up or down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Final and set per block instance, so blocks of different types must be separate instances;
     * OrcOutpostBlockEntity reads it back through getOutpostType.
     */
    private final OrcOutpostType type;

    public OrcOutpostBlock(OrcOutpostType type) {
        // Negative strength makes the flag unbreakable, like bedrock.
        super(BlockBehaviour.Properties.of()
                .strength(-1.0f, 3600000.0f)
                .sound(SoundType.WOOD)
                .noOcclusion());
        this.type = type;
        // Gives the default state a defined facing of north, the value used when no placement
        // context sets one.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public OrcOutpostType getOutpostType() { return type; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without FACING added here, the setValue calls in the constructor and at placement would
        // fail, since the state would not have the property.
        builder.add(FACING);
    }

    /**
     * For example, a player looking north places a flag facing south, toward them.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placing player.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OrcOutpostBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // The block entity renderer draws the flag.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                            Player player, BlockHitResult hit) {
        // Only the client opens the screen; both sides still return SUCCESS.
        if (level.isClientSide) {
            BlockPos p = pos;
            ClientSide.run(() -> ClientHooks.openOrcOutpost(p));
        }
        return InteractionResult.SUCCESS;
    }
}
