package com.renribex.block;

import com.renribex.ModBlocks;
import com.renribex.world.OrcOutpostType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block entity of the orc outpost and stronghold blocks, rendered through GeckoLib. The outpost
 * itself is tracked in OrcOutpostData.
 */
public class OrcOutpostBlockEntity extends BlockEntity implements GeoBlockEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public OrcOutpostBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.ORC_OUTPOST_ENTITY.get(), pos, state);
    }

    /** The type of the block this entity sits in; OUTPOST if the block is not an outpost block. */
    public OrcOutpostType getOutpostType() {
        return getBlockState().getBlock() instanceof OrcOutpostBlock b ? b.getOutpostType() : OrcOutpostType.OUTPOST;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
