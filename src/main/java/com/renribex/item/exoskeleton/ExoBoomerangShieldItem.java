package com.renribex.item.exoskeleton;

import com.renribex.ModItems;
import com.renribex.client.ExoBoomerangShieldItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The exoskeleton's boomerang shield as an item. A shield is made for one player by
 * {@link #createFor} (a summoned charge, or the disc coming back) and is only theirs: the throw key
 * and the summon check use {@link #is} with that player.
 */
public class ExoBoomerangShieldItem extends Item implements GeoItem {

    /** Custom-data key holding the UUID of the player the shield belongs to. */
    private static final String OWNER_TAG = "renribex_shield_owner";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ExoBoomerangShieldItem() {
        super(new Item.Properties().stacksTo(1));
        // Registers this item with GeckoLib for synced animation, once per item instance.
        GeoItem.registerSyncedAnimatable(this);
    }

    /** A fresh shield stack owned by the player. */
    public static ItemStack createFor(Player player) {
        ItemStack stack = new ItemStack(ModItems.EXO_BOOMERANG_SHIELD.get());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putUUID(OWNER_TAG, player.getUUID()));
        return stack;
    }

    /** True if the stack is a boomerang shield that belongs to the player. */
    public static boolean is(ItemStack stack, Player player) {
        if (!(stack.getItem() instanceof ExoBoomerangShieldItem)) return false;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.hasUUID(OWNER_TAG) && tag.getUUID(OWNER_TAG).equals(player.getUUID());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No item animations.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built on the first request and reused for every later render.
            private ExoBoomerangShieldItemRenderer renderer = null;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new ExoBoomerangShieldItemRenderer();
                return renderer;
            }
        });
    }
}
