package com.renribex.item;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

/**
 * Custom spawn egg item that renders without any color tint
 */
public class CustomSpawnEggItem extends DeferredSpawnEggItem {

    public CustomSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type,
                             int backgroundColor, int highlightColor, Properties properties) {
        super(type, backgroundColor, highlightColor, properties);
    }

    /**
     * -1 has all bits set, which is opaque white. No layer is tinted, so the background and
     * highlight colours never reach the texture.
     */
    @Override
    public int getColor(int layer) {
        // No tint on any layer
        return -1;
    }

}
