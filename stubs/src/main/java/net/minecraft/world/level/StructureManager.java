// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** The structures generated in a level; the flat stand-in world generates none by itself. */
public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    /** Host hook: records a generated structure. */
    public void addStart(StructureStart start) {
        starts.add(start);
    }

    /** The start of that structure whose box holds pos, or INVALID_START. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart s : starts) {
            if (s.getStructure() == structure && s.getBoundingBox().isInside(pos)) return s;
        }
        return StructureStart.INVALID_START;
    }
}
