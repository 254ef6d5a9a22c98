// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.util;

import java.util.Random;

/** The game's random number source (here over java.util.Random). */
public interface RandomSource {
    int nextInt();

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int nextInt() {
                return r.nextInt();
            }

            public int nextInt(int bound) {
                return r.nextInt(bound);
            }

            public float nextFloat() {
                return r.nextFloat();
            }

            public double nextDouble() {
                return r.nextDouble();
            }

            public boolean nextBoolean() {
                return r.nextBoolean();
            }
        };
    }
}
