/*
 * Unit checks on flag garrison counts at given levels, and on the block language keys and default
 * counts of orc outpost types.
 */
package com.renribex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WorldRulesTest {

    @Test
    void flagGarrisonGrowsWithLevelUpToItsCap() {
        assertEquals(3, FlagType.OUTPOST.desiredCount(1));
        assertEquals(5, FlagType.OUTPOST.desiredCount(5));
        assertEquals(7, FlagType.EXTENDED.desiredCount(3));
    }

    @Test
    void outpostTypesNameTheirBlocks() {
        assertEquals("block.renribex.orc_stronghold", OrcOutpostType.langKeyFor(OrcOutpostType.STRONGHOLD));
        // A null outpost type must give the plain orc outpost key.
        assertEquals("block.renribex.orc_outpost", OrcOutpostType.langKeyFor(null));
        assertEquals(OrcOutpostType.OUTPOST.baseCount, OrcOutpostType.OUTPOST.desiredCount());
    }
}
