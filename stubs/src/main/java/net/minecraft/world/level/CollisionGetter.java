// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** A block view that can answer whether a box is free of block collisions. */
public interface CollisionGetter extends BlockGetter {
    boolean noCollision(@Nullable Entity entity, AABB box);
}
