package com.renribex.block;

import com.renribex.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block entity of the Exo-Mod Bench, rendered through GeckoLib. It stores nothing: modules are
 * installed on the worn exoskeleton through ExoskeletonModBenchMenu.
 */
public class ExoskeletonModBenchBlockEntity extends BlockEntity implements GeoBlockEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ExoskeletonModBenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.EXO_MOD_BENCH_ENTITY.get(), pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
