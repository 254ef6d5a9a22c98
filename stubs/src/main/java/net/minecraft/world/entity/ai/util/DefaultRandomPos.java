// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Random ground positions around a mob (the world is flat: same height as the mob). */
public class DefaultRandomPos {
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int radius, int yRange) {
        RandomSource random = mob.getRandom();
        double angle = random.nextDouble() * Math.PI * 2.0;
        return at(mob, angle, 1 + random.nextInt(radius));
    }

    /** A position up to radius blocks away, within maxAngle radians of the direction to target. */
    @Nullable
    public static Vec3 getPosTowards(PathfinderMob mob, int radius, int yRange, Vec3 target, double maxAngle) {
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        RandomSource random = mob.getRandom();
        double angle = Math.atan2(dz, dx) + (random.nextDouble() * 2.0 - 1.0) * maxAngle;
        double dist = Math.min(Math.sqrt(dx * dx + dz * dz), 1 + random.nextInt(radius));
        return at(mob, angle, dist);
    }

    /** A position up to radius blocks away, on the side away from the given point. */
    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int radius, int yRange, Vec3 away) {
        double dx = mob.getX() - away.x;
        double dz = mob.getZ() - away.z;
        RandomSource random = mob.getRandom();
        double angle = Math.atan2(dz, dx) + (random.nextDouble() - 0.5) * Math.PI / 2.0;
        return at(mob, angle, 1 + random.nextInt(radius));
    }

    private static Vec3 at(PathfinderMob mob, double angle, double dist) {
        return new Vec3(mob.getX() + Math.cos(angle) * dist, mob.getY(), mob.getZ() + Math.sin(angle) * dist);
    }
}
