package com.renribex.block;

import com.renribex.entity.OrcBaseEntity;
import com.renribex.entity.OrcMob;
import com.renribex.network.ModNetwork;
import com.renribex.network.SporeCleanupOpenPacket;
import com.renribex.world.OrcSporeData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Orc spore. While it stands it is tracked in OrcSporeData, and every spawn pulse of
 * PrimitiveRenriBexHandler lets it grow a primitive orc next to it. It cannot be mined: using it
 * offers the cleanup, which costs 16 emeralds (SporeCleanupConfirmPacket).
 */
public class OrcSporeBlock extends Block implements EntityBlock {

    /** Emeralds asked by the cleanup screen; SporeCleanupConfirmPacket charges the same. */
    private static final int CLEANUP_COST = 16;
    /** No new orc while this many orcs are already within SPAWN_CHECK_RADIUS. */
    private static final int MAX_NEARBY_ORCS = 6;
    private static final double SPAWN_CHECK_RADIUS = 16.0;
    private static final int SPAWN_TRIES = 8;

    public OrcSporeBlock() {
        // Negative strength makes the spore unbreakable, like bedrock.
        super(BlockBehaviour.Properties.of()
                .strength(-1.0f, 3600000.0f)
                .sound(SoundType.SLIME_BLOCK)
                .noOcclusion());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OrcSporeBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // The block entity renderer draws the spore.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        if (!state.is(oldState.getBlock()) && level instanceof ServerLevel sl) {
            OrcSporeData.get(sl).add(pos);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel sl) {
            OrcSporeData.get(sl).remove(pos);
        }
        // super must still run so the block entity is cleared.
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                            Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer sp) {
            ModNetwork.sendToPlayer(sp, new SporeCleanupOpenPacket(pos, CLEANUP_COST));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Grows one primitive orc of a random type beside the spore, unless enough orcs are already
     * around it or no free spot is found.
     */
    public static void trySpawnOrc(ServerLevel level, BlockPos pos) {
        int nearby = level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(SPAWN_CHECK_RADIUS),
                m -> m instanceof OrcMob && m.isAlive()).size();
        if (nearby >= MAX_NEARBY_ORCS) return;

        Mob orc = OrcBaseEntity.createPrimitiveOrc(level, level.random);
        if (orc == null) return;
        for (int i = 0; i < SPAWN_TRIES; i++) {
            // A spot up to 2 blocks away on each axis, standing on the spore's level.
            double x = pos.getX() + 0.5 + level.random.nextInt(5) - 2;
            double z = pos.getZ() + 0.5 + level.random.nextInt(5) - 2;
            orc.moveTo(x, pos.getY(), z, level.random.nextFloat() * 360.0f, 0.0f);
            if (!level.noCollision(orc)) continue;
            // MOB_SUMMONED is one of the reasons OrcBaseEntity lets through.
            orc.finalizeSpawn(level, level.getCurrentDifficultyAt(orc.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
            level.addFreshEntity(orc);
            return;
        }
    }
}
