package com.renribex.item;

import net.minecraft.world.item.Item;

/**
 * Orc scrap, dropped by orcs. Used on a ScrapEvolvable professor mob it may evolve it; that is
 * handled by ProfessorScrapEvolveHandler, so the item itself adds nothing.
 */
public class OrcScrapItem extends Item {

    public OrcScrapItem(Properties properties) {
        super(properties);
    }
}
