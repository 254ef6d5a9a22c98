package com.renribex.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the Orc Spore block.
 */
public class OrcSporeBlockItem extends BlockItem {

    /**
     * Adds nothing to BlockItem; it only passes the block and properties through.
     */
    public OrcSporeBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
