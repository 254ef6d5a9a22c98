// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.vehicle;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DismountHelper {
    /**
     * The bottom centre of the block at pos when an entity of the type fits there (no block
     * collision in its box) standing on a block below with a collision shape; else null.
     */
    @Nullable
    public static Vec3 findSafeDismountLocation(EntityType<?> type, CollisionGetter level, BlockPos pos,
                                                boolean ignoreInvalidPos) {
        if (!ignoreInvalidPos && level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty()) {
            return null;
        }
        EntityDimensions dims = type.getDimensions();
        Vec3 at = new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        double hw = dims.width() / 2.0;
        AABB box = new AABB(at.x - hw, at.y, at.z - hw, at.x + hw, at.y + dims.height(), at.z + hw);
        return level.noCollision(null, box) ? at : null;
    }
}
