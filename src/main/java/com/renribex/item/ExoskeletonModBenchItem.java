/*
 * Supplies the Exo-Mod Bench's block item, which GeckoLib draws in hand through a custom item
 * renderer. The constructor registers the item as a synced animatable. initializeClient gives the
 * client an extension that builds the renderer on first request and then reuses it. No animation
 * controllers are registered, so the instance cache only holds GeckoLib's per-item state.
 */
package com.renribex.item;

import com.renribex.client.ExoskeletonModBenchItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block item for the Exo-Mod Bench, rendered in hand with a GeckoLib item renderer.
 */
public class ExoskeletonModBenchItem extends BlockItem implements GeoItem {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExoskeletonModBenchItem.class);
    /**
     * One cache per item instance; getAnimatableInstanceCache returns this same object every time.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ExoskeletonModBenchItem(Block block, Properties properties) {
        super(block, properties);
        // Registration happens in the constructor, so it runs once for each item instance.
        GeoItem.registerSyncedAnimatable(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations needed for static block item
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        LOGGER.info("[ORC] ExoModBench initializeClient CALLED");
        consumer.accept(new IClientItemExtensions() {
            // Null until getCustomRenderer is first called on this extension object.
            private ExoskeletonModBenchItemRenderer renderer = null;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // If construction throws, the error is logged and null is returned while the field
                // stays null, so the next call tries again.
                if (renderer == null) {
                    try {
                        renderer = new ExoskeletonModBenchItemRenderer();
                        LOGGER.info("[ORC] ExoModBench custom renderer CREATED");
                    } catch (Exception e) {
                        LOGGER.error("[ORC] ExoModBench custom renderer CREATION FAILED", e);
                        return null;
                    }
                }
                return renderer;
            }
        });
    }
}
