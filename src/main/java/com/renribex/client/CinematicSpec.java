package com.renribex.client;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shared spec for all spectator-camera cinematics. The camera moves around
 * {@link #center} through a series of stations (radius, height, angle°); each
 * position is on a circle around the horizontal center and always looks at it.
 *
 * <p>The subtitle line under the letterbox bars uses {@link #subtitleRaw}
 * (literal text) when set; {@link #subtitleKey} is the translation key fallback.
 */
public class CinematicSpec {

    /**
     * center is the orbit point and aim target; returnPos is where the player is put back at the
     * end. Both default to BlockPos.ZERO.
     */
    public final BlockPos center;
    public final BlockPos returnPos;
    /** (radius, heightRel, angleDeg) tuples for the camera stations. */
    public final double[][] stations;
    /** Translation key of the subtitle line drawn under the letterbox bars. */
    public final String subtitleKey;
    /** Literal subtitle text — overrides {@link #subtitleKey} when non-empty. */
    public final String subtitleRaw;

    /**
     * Total length in ticks, also used to split time between stations and to time the subtitle
     * fade-out. At 20 ticks per second the default 360 is 18 seconds.
     */
    public final int durationTicks;
    /**
     * Added to the day time every tick when advanceTime is true; the defaults add 700 × 360 =
     * 252000 ticks, 10.5 full days.
     */
    public final long timeStep;
    public final boolean advanceTime;
    /** Frames of pure black at the start. */
    public final int introBlackFrames;

    /** True → bring the player's companions to {@link #returnPos}. */
    public final boolean bringCompanions;

    /** Server-side end hook (runs after the game mode and position are restored). */
    public final BiConsumer<MinecraftServer, ServerPlayer> onEnd;

    private CinematicSpec(Builder b) {
        this.center = b.center;
        this.returnPos = b.returnPos;
        // The stations array is stored as given, not copied, so later changes to it show up in the
        // spec.
        this.stations = b.stations;
        this.subtitleKey = b.subtitleKey;
        this.subtitleRaw = b.subtitleRaw;
        this.durationTicks = b.durationTicks;
        this.timeStep = b.timeStep;
        this.advanceTime = b.advanceTime;
        this.introBlackFrames = b.introBlackFrames;
        this.bringCompanions = b.bringCompanions;
        this.onEnd = b.onEnd;
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private BlockPos center = BlockPos.ZERO;
        private BlockPos returnPos = BlockPos.ZERO;
        /**
         * The array must not be empty and every station needs at least three values, since the
         * screen indexes both directly.
         */
        private double[][] stations = {{14, 16, 35}, {20, 9, 150}, {11, 24, 265}};
        /**
         * Empty rather than null, because the screen calls isEmpty on it.
         */
        private String subtitleKey = "";
        private String subtitleRaw = null;
        private int durationTicks = 360;
        private long timeStep = 700L;
        private boolean advanceTime = false;
        private int introBlackFrames = 0;
        private boolean bringCompanions = false;
        private BiConsumer<MinecraftServer, ServerPlayer> onEnd = null;

        public Builder center(BlockPos v) { this.center = v; return this; }
        public Builder returnPos(BlockPos v) { this.returnPos = v; return this; }
        public Builder stations(double[][] v) { this.stations = v; return this; }
        public Builder subtitleKey(String v) { this.subtitleKey = v; return this; }
        public Builder subtitleRaw(String v) { this.subtitleRaw = v; return this; }
        public Builder durationTicks(int v) { this.durationTicks = v; return this; }
        public Builder timeStep(long v) { this.timeStep = v; return this; }
        public Builder advanceTime(boolean v) { this.advanceTime = v; return this; }
        public Builder introBlackFrames(int v) { this.introBlackFrames = v; return this; }
        public Builder bringCompanions(boolean v) { this.bringCompanions = v; return this; }
        public Builder onEnd(BiConsumer<MinecraftServer, ServerPlayer> v) { this.onEnd = v; return this; }

        /**
         * No values are checked here; bad ones surface only when the screen runs.
         */
        public CinematicSpec build() { return new CinematicSpec(this); }
    }
}
