/*
 * Looks up an animation by name in the loader's name cache and maps the entity's age to a playback
 * time. For each animated bone present in the supplied map, it samples the rotation, position and
 * scale channels and writes them onto the ModelPart. sample finds the keyframe segment around that
 * time and eases it by the segment's starting keyframe. Rotation uses lerpAngle to take the short
 * way round.
 */
package com.renribex.client.animation;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Applies an OrcAnimationData to a bone map. Sets absolute values; rotations are
 * converted from degrees to radians.
 */
public class OrcAnimationPlayer {

    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private OrcAnimationPlayer() {}

    /**
     * Returns false when the name is null or not yet loaded, and true otherwise, even if no bone
     * matched. Channels with no keyframes leave the part's current values in place.
     */
    public static boolean apply(Map<String, ModelPart> bones, String animName, double ageInTicks) {
        if (animName == null) return false;
        OrcAnimationData data = OrcAnimationLoader.get(animName);
        if (data == null) return false;
        // Looping wraps the age: with length 40, age 100 gives t = 20. Otherwise time stops at the
        // length, holding the final pose.
        double t = data.loop ? (ageInTicks % data.lengthTicks) : Math.min(ageInTicks, data.lengthTicks);

        for (Map.Entry<String, OrcAnimationData.BoneAnim> entry : data.bones.entrySet()) {
            ModelPart part = bones.get(entry.getKey());
            if (part == null) continue;
            OrcAnimationData.BoneAnim bone = entry.getValue();

            Vec3Sample rot = sample(bone.rotation, t, true);
            if (rot != null) {
                part.xRot = (float) rot.x * DEG_TO_RAD;
                part.yRot = (float) rot.y * DEG_TO_RAD;
                part.zRot = (float) rot.z * DEG_TO_RAD;
            }
            Vec3Sample pos = sample(bone.position, t, false);
            if (pos != null) {
                part.x = (float) pos.x;
                part.y = (float) pos.y;
                part.z = (float) pos.z;
            }
            Vec3Sample scale = sample(bone.scale, t, false);
            if (scale != null) {
                part.xScale = (float) scale.x;
                part.yScale = (float) scale.y;
                part.zScale = (float) scale.z;
            }
        }
        return true;
    }

    private record Vec3Sample(double x, double y, double z) {}

    private static Vec3Sample sample(List<OrcAnimationData.Keyframe> frames, double t, boolean angle) {
        if (frames.isEmpty()) return null;
        OrcAnimationData.Keyframe first = frames.get(0);
        // Outside the keyframe range the nearest end value is held, with no extrapolation.
        if (t <= first.timeTicks) return new Vec3Sample(first.x, first.y, first.z);
        OrcAnimationData.Keyframe last = frames.get(frames.size() - 1);
        if (t >= last.timeTicks) return new Vec3Sample(last.x, last.y, last.z);
        for (int i = 0; i < frames.size() - 1; i++) {
            OrcAnimationData.Keyframe a = frames.get(i);
            OrcAnimationData.Keyframe b = frames.get(i + 1);
            if (t >= a.timeTicks && t <= b.timeTicks) {
                double span = b.timeTicks - a.timeTicks;
                // Fraction of the way through the segment; two keyframes at the same time give k =
                // 1, the later value.
                double k = span <= 0 ? 1.0 : (t - a.timeTicks) / span;
                // The mode of the segment's first keyframe decides the easing; STEP holds a's
                // value until b's time is reached.
                switch (a.interp) {
                    case STEP -> {
                        return new Vec3Sample(a.x, a.y, a.z);
                    }
                    // Eases k at both ends; for example k = 0.25 becomes 0.0625 * 2.5 = 0.15625.
                    case SMOOTH, BEZIER -> k = k * k * (3.0 - 2.0 * k); // smoothstep
                    default -> {
                    }
                }
                double x, y, z;
                if (angle) {
                    x = lerpAngle(a.x, b.x, k);
                    y = lerpAngle(a.y, b.y, k);
                    z = lerpAngle(a.z, b.z, k);
                } else {
                    x = a.x + (b.x - a.x) * k;
                    y = a.y + (b.y - a.y) * k;
                    z = a.z + (b.z - a.z) * k;
                }
                return new Vec3Sample(x, y, z);
            }
        }
        return null;
    }

    private static double lerpAngle(double a, double b, double k) {
        // Wraps the difference into the range -180 to 180. From 350 to 10, the raw delta is -340,
        // which becomes 20, so halfway gives 360 rather than 180.
        double delta = (b - a) % 360.0;
        if (delta > 180.0) delta -= 360.0;
        if (delta < -180.0) delta += 360.0;
        return a + delta * k;
    }
}
