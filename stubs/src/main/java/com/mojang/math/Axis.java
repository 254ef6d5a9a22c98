// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis XN = r -> new Quaternionf().rotationAxis(r, -1f, 0f, 0f);
    Axis XP = r -> new Quaternionf().rotationAxis(r, 1f, 0f, 0f);
    Axis YN = r -> new Quaternionf().rotationAxis(r, 0f, -1f, 0f);
    Axis YP = r -> new Quaternionf().rotationAxis(r, 0f, 1f, 0f);
    Axis ZN = r -> new Quaternionf().rotationAxis(r, 0f, 0f, -1f);
    Axis ZP = r -> new Quaternionf().rotationAxis(r, 0f, 0f, 1f);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation(degrees * ((float) Math.PI / 180f));
    }
}
