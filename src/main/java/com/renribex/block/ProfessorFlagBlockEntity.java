package com.renribex.block;

import com.renribex.ModBlocks;
import com.renribex.world.FlagType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block entity of the professor flag blocks, rendered through GeckoLib. It stores nothing; the
 * flag data lives in ProfessorFlagData.
 */
public class ProfessorFlagBlockEntity extends BlockEntity implements GeoBlockEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ProfessorFlagBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.PROFESSOR_CORE_ENTITY.get(), pos, state);
    }

    /** The tier of the block this entity sits in; OUTPOST if the block is not a flag block. */
    public FlagType getFlagType() {
        return getBlockState().getBlock() instanceof ProfessorFlagBlock b ? b.getFlagType() : FlagType.OUTPOST;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
