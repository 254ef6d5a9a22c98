package com.renribex.block;

import com.renribex.ModBlocks;
import com.renribex.world.OrcSporeData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block entity rendered through GeckoLib. It registers no animation controllers.
 */
public class OrcSporeBlockEntity extends BlockEntity implements GeoBlockEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public OrcSporeBlockEntity(BlockPos pos, BlockState state) {
        // ModBlocks.ORC_SPORE_ENTITY must already be registered when an instance is built, because
        // get() is called here.
        super((BlockEntityType<?>) ModBlocks.ORC_SPORE_ENTITY.get(), pos, state);
    }

    /**
     * A spore that world generation writes runs no onPlace, so it is tracked once its block entity
     * loads. A spore already tracked stays one entry.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) OrcSporeData.get(sl).add(worldPosition);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /** Uses the level's game time as the animation tick. */
    @Override
    public double getTick(Object animatable) {
        // Falls back to 0 while the entity has no level yet, before it is placed.
        return level != null ? level.getGameTime() : 0;
    }

    /**
     * Grows the block's cube by 0.5 on each side. A block at 0,0,0 gives -0.5..1.5 on every axis,
     * so a model overhanging by up to half a block still renders.
     */
    public AABB getRenderBoundingBox() {
        // Half a block of margin around the block for culling
        return new AABB(getBlockPos()).inflate(0.5, 0.5, 0.5);
    }
}
