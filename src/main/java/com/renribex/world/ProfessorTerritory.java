package com.renribex.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Профессорская территория — круги, а не AABB: база и связанные с ней флажки.
 * Флажок связан, если лежит в пределах 128 блоков + его spawnRadius от базы.
 */
public final class ProfessorTerritory {

    /** Радиус круга от центра базы. */
    public static final double BASE_RADIUS = 128.0;

    /**
     * Only static helpers; the class is not meant to be instantiated.
     */
    private ProfessorTerritory() {}

    /** Центр профессорской базы или null — тогда и территории нет. */
    public static BlockPos base(ServerLevel sl) {
        // The faction target also serves as the base center, so clearing it removes the whole
        // territory.
        return ProfessorGlobalData.get(sl).getFactionTarget();
    }

    /**
     * Флаг связан с базой, если его позиция не дальше {@link #BASE_RADIUS} + spawnRadius флажка.
     */
    public static boolean isConnected(ProfessorFlagData.FlagEntry flag, BlockPos base) {
        // For example, a flag with spawnRadius 32 gives a limit of 160, so the squared distance
        // must be at most 25600.
        double limit = BASE_RADIUS + flag.type.spawnRadius;
        // distSqr measures in 3D including Y, unlike the horizontal checks in contains.
        return flag.pos.distSqr(base) <= limit * limit;
    }

    /** Точка в пределах radius от базы или любого связанного флажка. */
    public static boolean contains(ServerLevel sl, double x, double z, double radius) {
        BlockPos base = base(sl);
        if (base == null) return false;
        // Only horizontal distance to the block center (+0.5) counts here, and Y is ignored.
        double r2 = radius * radius;
        double dx = base.getX() + 0.5 - x, dz = base.getZ() + 0.5 - z;
        if (dx * dx + dz * dz <= r2) return true;
        for (ProfessorFlagData.FlagEntry flag : ProfessorFlagData.get(sl).getFlags().values()) {
            // Flags outside the base's reach do not extend the territory here;
            // containsAnyStructure counts them.
            if (!isConnected(flag, base)) continue;
            double fx = flag.pos.getX() + 0.5 - x, fz = flag.pos.getZ() + 0.5 - z;
            if (fx * fx + fz * fz <= r2) return true;
        }
        return false;
    }

    /**
     * То же, но проверяются база (если есть) и ВСЕ флажки, независимо от связи с базой.
     */
    public static boolean containsAnyStructure(ServerLevel sl,
            double x, double z, double radius) {
        // Unlike contains, this works without a base and still checks all flags.
        double r2 = radius * radius;
        BlockPos base = base(sl);
        if (base != null) {
            double dx = base.getX() + 0.5 - x, dz = base.getZ() + 0.5 - z;
            if (dx * dx + dz * dz <= r2) return true;
        }
        for (ProfessorFlagData.FlagEntry flag : ProfessorFlagData.get(sl).getFlags().values()) {
            double fx = flag.pos.getX() + 0.5 - x, fz = flag.pos.getZ() + 0.5 - z;
            if (fx * fx + fz * fz <= r2) return true;
        }
        return false;
    }

    /** Позиции флажков, связанных с базой (пусто, если базы нет). */
    public static List<BlockPos> connectedFlagPositions(ServerLevel sl) {
        // Always returns a new list, which is empty when there is no base.
        List<BlockPos> list = new ArrayList<>();
        BlockPos base = base(sl);
        if (base == null) return list;
        for (ProfessorFlagData.FlagEntry flag : ProfessorFlagData.get(sl).getFlags().values()) {
            if (isConnected(flag, base)) list.add(flag.pos);
        }
        return list;
    }
}
