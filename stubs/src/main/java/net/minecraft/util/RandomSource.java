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

    /** Seeds come from one fixed world seed, so a run of the stand-in repeats itself. */
    static RandomSource create() {
        synchronized (Seeds.NEXT) {
            return create(Seeds.NEXT.nextLong());
        }
    }

    final class Seeds {
        static final Random NEXT = new Random(Long.getLong("stand-in.seed", 0L));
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
