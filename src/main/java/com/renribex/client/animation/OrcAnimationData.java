/*
 * Immutable holder for one parsed animation: a name, a loop flag, a length in ticks and, per bone
 * name, keyframe lists for rotation, position and scale. The loader builds these and the player
 * only reads them. Fields are final, but the map and lists are stored as passed in.
 */
package com.renribex.client.animation;

import java.util.List;
import java.util.Map;

/** Parsed animation from a Bedrock .animation.json file. Times pre-converted ticks (sec*20). */
public class OrcAnimationData {

    public enum Interp { LINEAR, SMOOTH, STEP, BEZIER }

    public final String name;
    public final boolean loop;
    public final double lengthTicks;
    public final Map<String, BoneAnim> bones;

    public OrcAnimationData(String name, boolean loop, double lengthTicks, Map<String, BoneAnim> bones) {
        this.name = name;
        this.loop = loop;
        this.lengthTicks = lengthTicks;
        this.bones = bones;
    }

    public static class BoneAnim {
        public final List<Keyframe> rotation;
        public final List<Keyframe> position;
        public final List<Keyframe> scale;

        public BoneAnim(List<Keyframe> rotation, List<Keyframe> position, List<Keyframe> scale) {
            this.rotation = rotation;
            this.position = position;
            this.scale = scale;
        }
    }

    public static class Keyframe {
        /**
         * Time in ticks, converted from seconds by the loader, so a key of 0.5 is 10. The loader
         * sorts each list by this value.
         */
        public final double timeTicks;
        public final double x, y, z;
        public final Interp interp;

        public Keyframe(double timeTicks, double x, double y, double z, Interp interp) {
            this.timeTicks = timeTicks;
            this.x = x;
            this.y = y;
            this.z = z;
            this.interp = interp;
        }
    }
}
