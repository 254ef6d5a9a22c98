package com.renribex.item;

import com.renribex.block.ProfessorFlagBlock;
import com.renribex.client.ProfessorFlagItemRenderer;
import com.renribex.world.FlagType;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * BlockItem for Professor flag poles. Provides the GeckoLib item
 * renderer extension and one synced {@link AnimatableInstanceCache} that
 * the BEWLR reads from when the flag is in a player's hand.
 *
 * <p>{@link #getFlagType()} returns the flag's tier, taken from the wrapped
 * block (OUTPOST if the block is not a {@link ProfessorFlagBlock}).
 */
public class ProfessorFlagBlockItem extends BlockItem implements GeoItem {
    /**
     * One cache per item instance, shared by every stack of this item.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final FlagType type;
    private final String descriptionId;

    public ProfessorFlagBlockItem(Block block, Properties properties, String descriptionId) {
        super(block, properties);
        this.descriptionId = descriptionId;
        // The tier is fixed at construction from the wrapped block. Any other block type falls
        // back to OUTPOST.
        this.type = (block instanceof ProfessorFlagBlock b) ? b.getFlagType() : FlagType.OUTPOST;
        // Registered once per item instance so GeckoLib can sync its animatable state.
        GeoItem.registerSyncedAnimatable(this);
    }

    public FlagType getFlagType() {
        return this.type;
    }

    /** The item's own translation key, given by ModItems, instead of the block's. */
    @Override
    public String getDescriptionId() {
        return this.descriptionId;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No item animations; pole is static in hand.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ProfessorFlagItemRenderer renderer = null;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on the first client request and reused afterwards. This keeps renderer
                // construction out of initializeClient itself.
                if (renderer == null) renderer = new ProfessorFlagItemRenderer();
                return renderer;
            }
        });
    }
}
