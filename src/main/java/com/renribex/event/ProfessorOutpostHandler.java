package com.renribex.event;

import com.renribex.ModBlocks;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.FlagSource;
import com.renribex.world.FlagType;
import com.renribex.world.ProfessorFlagData;
import com.renribex.world.ProfessorGlobalData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Professor autonomously BUILDS a Professor's Outpost at a random spot on a ring
 * around his faction target.
 *
 *   - Size progression: OUTPOST for the first 10 automatic flags, then up to 5 EXTENDED;
 *     every flag keeps a 128-block clear radius around it.
 *   - The Professor stays 600 ticks (30 seconds) at the outpost after planting, then
 *     returns to base.
 *   - Time window: day time 1000-9000.
 *   - Interval: 4 to 7 days between automatic outposts, drawn from the level's random.
 *
 * The only mutations here are (a) Professor movement + tag, (b) block placement at
 * the remote anchor, and (c) flag registration.
 */
public class ProfessorOutpostHandler {

    /** Upper bound for the ring radius around the faction target. */
    private static final double MAX_RADIUS = 1024.0;

    /** Max automatic OUTPOST-type flags. */
    private static final int MAX_FORWARD_OUTPOSTS = 10;

    /** Max automatic extended-type flags after that. */
    private static final int MAX_EXTENDED_OUTPOSTS = 5;

    /** Min days between two autonomous outposts (checked against ProfessorGlobalData.outpostDay). */
    private static final int MIN_GAP_DAYS = 4;

    /** Random bonus days (exclusive bound) added on top of {@link #MIN_GAP_DAYS}. */
    private static final int GAP_DAYS_RANDOM = 4;

    /** Day-time window {@code [1000, 9000]} in which outposts are built. */
    private static final long BUILD_WINDOW_START = 1000L;
    private static final long BUILD_WINDOW_END = 9000L;

    /** Stay at the outpost for 30 seconds: 30 * 20 = 600 ticks. */
    private static final long STAY_TICKS = 20L * 30L;

    /** Minimum clear distance between flags and from the faction target. */
    public static final double MIN_CLEAR = 128.0;

    /** NBT tag key for "Professor is currently on an outpost errand". Persistent Data. */
    public static final String TAG_OUT_TASK = "renribex_out_task";

    private ProfessorOutpostHandler() {}

    /**
     * Builds an automatic outpost if the Professor is idle, the farewell is done, it is
     * within the day-time window and enough days have passed since the last outpost.
     *
     * <p>Only flags with source AUTO count towards the 10 ordinary + 5 extended cap.
     */
    public static void maybeBuildOutpost(SmilingProfessorEntity prof, ServerLevel sl) {
        // Same idle test as occupation. A conversing, fighting or sleeping Professor builds
        // nothing.
        if (prof.isConversing() || prof.getTarget() != null || prof.isSleeping()) return;
        ProfessorGlobalData gd = ProfessorGlobalData.get(sl);
        if (!gd.isFarewellDone() || gd.getFactionTarget() == null) return;

        // Only during the day-time window 1000-9000.
        long dayTime = sl.getDayTime() % 24000L;
        if (dayTime < BUILD_WINDOW_START || dayTime > BUILD_WINDOW_END) return;

        // Interval gate: at least MIN_GAP_DAYS since last outpost + random 0..GAP_DAYS_RANDOM-1.
        long day = sl.getGameTime() / 24000L;
        long last = gd.getOutpostDay();
        // A negative last day skips the gap, so the first outpost needs no wait.
        if (last >= 0) {
            // The gap is redrawn on every call as 4 to 7 days. With 5 days passed, a call passes
            // only when it draws 4 or 5. From 7 days on, every call passes.
            long gap = MIN_GAP_DAYS + sl.random.nextInt(GAP_DAYS_RANDOM);
            if (day - last < gap) return;
        }

        // Flag count cap: 10 ordinary + 5 extended.
        ProfessorFlagData fd = ProfessorFlagData.get(sl);
        int autoOut = 0, autoExt = 0;
        // Only AUTO flags count, so occupation flags never use up this cap. Every AUTO flag that
        // is not OUTPOST counts as extended.
        for (ProfessorFlagData.FlagEntry e : fd.getFlags().values()) {
            if (e.source == FlagSource.AUTO) {
                if (e.type == FlagType.OUTPOST) autoOut++;
                else autoExt++;
            }
        }
        FlagType buildType;
        if (autoOut < MAX_FORWARD_OUTPOSTS) buildType = FlagType.OUTPOST;
        else if (autoExt < MAX_EXTENDED_OUTPOSTS) buildType = FlagType.EXTENDED;
        else return;

        // Ring radius around the faction target grows with the number of flags.
        int count = fd.getFlags().size();
        BlockPos base = gd.getFactionTarget();
        // 0 flags give 200 blocks, 5 give 600 and 10 give 1000. From 11 flags the 1024 cap
        // applies.
        double radius = Math.min(MAX_RADIUS, 200.0 + count * 80.0);

        // Some candidate outposts: random angle at a jittered radius.
        for (int attempt = 0; attempt < 12; attempt++) {
            // Jitter runs from -60 to +60, so at the cap a candidate can lie up to 1084 blocks
            // out.
            double r = radius + (sl.random.nextDouble() * 120.0 - 60.0);
            double angle = sl.random.nextDouble() * Math.PI * 2;
            // The candidate keeps the target's Y, and findGround only searches downward from
            // there.
            BlockPos cand = new BlockPos(
                    base.getX() + (int) (Math.cos(angle) * r),
                    base.getY(),
                    base.getZ() + (int) (Math.sin(angle) * r)
            );
            // Needs solid ground with two air blocks above it.
            BlockPos ground = findGround(sl, cand);
            if (ground == null) continue;
            // Isolation 128 + no adjacency to an existing flag.
            if (fd.hasFlagNear(ground, MIN_CLEAR)) continue;
            // Don't place outposts on occupied villages.
            boolean nearVillage = false;
            for (BlockPos occ : gd.getOccupiedVillages()) {
                // Squared distances, compared against 128 squared.
                if (occ.distSqr(ground) < 128.0 * 128.0) {
                    nearVillage = true;
                    break;
                }
            }
            if (nearVillage) continue;
            // Don't place outposts inside the target at all (the target holds the "core").
            if (base.distSqr(ground) < MIN_CLEAR * MIN_CLEAR) continue;

            // At most one outpost per call.
            buildOutpost(prof, sl, gd, fd, ground, buildType, FlagSource.AUTO);
            return;
        }
        // Unable to build at a viable anchor — no-op, try again on a later call.
    }

    /**
     * Forced build of an extended outpost at {@code ground}, used for occupation.
     * Returns false if the anchor or Professor is null, the anchor is within 128 of
     * another flag, or it is too close to the faction target. Never overrides an
     * existing flag at that location.
     */
    public static boolean occupyAt(SmilingProfessorEntity prof, ServerLevel sl, BlockPos ground) {
        // Type and source are fixed as EXTENDED and OCCUPY, so the automatic caps are neither
        // checked nor used up.
        if (ground == null || prof == null) return false;
        ProfessorFlagData fd = ProfessorFlagData.get(sl);
        if (fd.hasFlagNear(ground, MIN_CLEAR)) return false;
        ProfessorGlobalData gd = ProfessorGlobalData.get(sl);
        BlockPos base = gd.getFactionTarget();
        // Unlike maybeBuildOutpost, a missing faction target does not stop occupation.
        if (base != null && base.distSqr(ground) < MIN_CLEAR * MIN_CLEAR) return false;
        // Occupation always builds an extended-type outpost.
        buildOutpost(prof, sl, gd, fd, ground, FlagType.EXTENDED, FlagSource.OCCUPY);
        return true;
    }

    /**
     * Teleports first, then places blocks and registers the flag at the core position, so later
     * distance checks measure from the core.
     */
    private static void buildOutpost(SmilingProfessorEntity prof, ServerLevel sl, ProfessorGlobalData gd,
                                      ProfessorFlagData fd, BlockPos ground, FlagType type, FlagSource source) {
        // Teleport to site.
        prof.safeTeleportTo(sl, ground);

        // Place the outpost core block.
        BlockState core = (type == FlagType.EXTENDED
                ? ModBlocks.PROFESSOR_EXTENDED_CORE.get()
                : ModBlocks.PROFESSOR_OUTPOST_CORE.get()).defaultBlockState();
        // Ground from both finders is air, so the core normally sits on it. A filled spot moves it
        // one block up, and setBlockAndUpdate replaces whatever is there.
        BlockPos corePos = sl.getBlockState(ground).isAir() ? ground : ground.above();
        sl.setBlockAndUpdate(corePos, core);
        // Register pin.
        fd.addFlag(corePos, type, prof.getUUID(), 0, source);

        // A campfire next to the core.
        BlockPos fire = corePos.offset(sl.random.nextInt(5) - 2, 0, sl.random.nextInt(5) - 2);
        // Offsets run from -2 to 2 on x and z. The one case landing on the core is moved 1 block
        // east.
        if (fire.equals(corePos)) fire = fire.offset(1, 0, 0);
        // The campfire is skipped, not moved, when its spot is filled or has air below.
        if (sl.getBlockState(fire).isAir() && !sl.getBlockState(fire.below()).isAir()) {
            sl.setBlockAndUpdate(fire, Blocks.CAMPFIRE.defaultBlockState());
        }

        // Set for occupations as well, so an occupation also delays the next automatic outpost.
        gd.setOutpostDay(sl.getGameTime() / 24000L);
        sl.sendParticles(ParticleTypes.ENCHANT,
                corePos.getX() + 0.5, corePos.getY() + 0.5, corePos.getZ() + 0.5,
                40, 1.5, 1.5, 1.5, 0.0);

        // Stay 30 seconds at the site, then return.
        prof.getPersistentData().putLong(TAG_OUT_TASK, sl.getGameTime() + STAY_TICKS);
    }

    /**
     * Once the outpost stay has expired, clears the errand tag and teleports the
     * Professor back to the faction target.
     */
    public static void returnFromOutTask(SmilingProfessorEntity prof, ServerLevel sl) {
        CompoundTag pd = prof.getPersistentData();
        long until = pd.getLong(TAG_OUT_TASK);
        // getLong yields 0 for a missing key, so 0 means no errand.
        if (until <= 0) return;
        if (sl.getGameTime() < until) return;
        // Removed before teleporting so the return runs only once. With no faction target the tag
        // is still cleared and the Professor stays put.
        pd.remove(TAG_OUT_TASK);
        // Return to base.
        ProfessorGlobalData gd = ProfessorGlobalData.get(sl);
        BlockPos home = gd.getFactionTarget();
        if (home != null) prof.safeTeleportTo(sl, home);
    }

    private static BlockPos findGround(ServerLevel level, BlockPos column) {
        int y = column.getY();
        // Checks 24 layers, from the column's Y down to Y-23. Example: column Y 70 with stone at
        // 64 and air at 65 and 66 returns Y 65.
        for (int i = 0; i < 24; i++) {
            BlockPos check = new BlockPos(column.getX(), y - i, column.getZ());
            BlockState below = level.getBlockState(check);
            BlockState above = level.getBlockState(check.above());
            BlockState above2 = level.getBlockState(check.above(2));
            if (!below.isAir() && below.canOcclude()
                    && above.isAir() && above2.isAir()) {
                return check.above();
            }
        }
        return null;
    }
}
