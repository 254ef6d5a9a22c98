package com.renribex.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * Base class for artifact items - unique named items with special abilities
 */
public class ArtifactItem extends Item {
    public static final Rarity ARTIFACT_RARITY = Rarity.EPIC;

    public ArtifactItem(Properties properties) {
        // Overrides any rarity already set on the passed properties, so every artifact shows as
        // EPIC.
        super(properties.rarity(ARTIFACT_RARITY));
    }
}
