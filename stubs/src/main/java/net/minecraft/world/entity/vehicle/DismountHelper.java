// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.vehicle;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DismountHelper {
    /**
     * The first free spot among the eight neighbours of center, at each of the given heights in
     * turn: the bottom centre of a block where an entity of the type fits (no block collision in
     * its box), standing on a block below with a collision shape.
     */
    public static Optional<Vec3> findStandUpPosition(EntityType<?> type, CollisionGetter level, BlockPos center,
                                                     int... heights) {
        EntityDimensions dims = type.getDimensions();
        double hw = dims.width() / 2.0;
        for (int dy : heights) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty()) continue;
                    Vec3 at = new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                    AABB box = new AABB(at.x - hw, at.y, at.z - hw, at.x + hw, at.y + dims.height(), at.z + hw);
                    if (level.noCollision(null, box)) return Optional.of(at);
                }
            }
        }
        return Optional.empty();
    }
}
