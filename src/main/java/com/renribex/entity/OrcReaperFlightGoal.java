package com.renribex.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Orc Reaper flight AI: when the reaper is surrounded by enough blocks and a
 * perch exists, it takes off, hovers above the best perch and shoots at the
 * target from there. It lands when the blocks above its head are not air or
 * when no valid perch can be found.
 *
 * Perch heights are bounded by {@code groundRefY + PERCH_MAX_RISE}, where
 * groundRefY is the reaper's Y at takeoff. Perches are rechecked every
 * PERCH_RECALC_TICKS ticks.
 */
public class OrcReaperFlightGoal extends Goal {

    // ── trigger geometry ───────────────────────────────────────────────
    // Non-air, non-fluid blocks counted around the reaper within a lateral
    // radius of SURROUND_RADIUS.
    private static final int SURROUND_RADIUS = 3;
    private static final int SURROUND_MIN_Y  = 0;   // floor of trigger scan
    private static final int SURROUND_MAX_Y  = 5;   // ceiling of trigger scan
    private static final int MIN_SOLID_BLOCKS = 6;  // walls count must reach this
    /**
     * Both blocks above the feet block must be air to keep flying. Water or any other non-air
     * block counts as blocked.
     */
    private static final int HEAD_CLEARANCE  = 2;

    // ── perch search geometry ──────────────────────────────────────────
    private static final int PERCH_SEARCH_RADIUS = 12;
    private static final int PERCH_MAX_RISE      = 10;  // how much higher than
    // groundRefY the perch may be.
    private static final int PERCH_CLEAR_ABOVE   = 3;   // 3 air blocks needed.

    // ── flight tuning ──────────────────────────────────────────────────
    private static final double HOVER_GAP        = 1.0;   // hover 2 blocks above perch
    private static final double FLIGHT_SPEED     = 0.35;  // same as ground speed
    private static final double KITE_NEAR        = 8.0;   // penalize perches this close to the target
    private static final int    PERCH_RECALC_TICKS = 30; // ~1.5 s

    private final OrcReaperEntity reaper;
    private LivingEntity target;
    private BlockPos perch = null;
    /**
     * Perch heights are measured from here. It is set at takeoff.
     */
    private int      groundRefY = 0;       // Y the perch may rise above
    private int      attackCd = 0;
    private int      perchRecalcCd = 0;

    public OrcReaperFlightGoal(OrcReaperEntity reaper) {
        this.reaper = reaper;
        // Holding MOVE and LOOK keeps lower-priority movement goals out while flying.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity t = reaper.getTarget();
        if (t == null || !t.isAlive()) return false;
        target = t;
        // Once already flying, keep going.
        if (reaper.isFlying()) return true;
        groundRefY = reaper.blockPosition().getY();
        return isSurroundedByBlocks() && findPerch() != null;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity t = reaper.getTarget();
        if (t == null || !t.isAlive()) return false;
        target = t;
        // When tick() clears the flying flag, this fails on the next check and stop() runs.
        return reaper.isFlying() && hasHeadroom() && perch != null;
    }

    @Override
    public void start() {
        reaper.setFlying(true);
        groundRefY = reaper.blockPosition().getY();
        perch = findPerch();
        perchRecalcCd = 0;
        attackCd = 0;
    }

    @Override
    public void stop() {
        reaper.setFlying(false);
        // Clears accumulated fall distance on landing.
        reaper.fallDistance = 0;
        reaper.getNavigation().stop();
        perch = null;
        target = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        if (target == null) return;

        // Blocked above or no perch = land immediately.
        if (!hasHeadroom()) { reaper.setFlying(false); return; }
        if (perch == null)  { reaper.setFlying(false); return; }

        // ── periodic perch recheck (target may walk/move) ─────────────
        if (--perchRecalcCd <= 0) {
            perchRecalcCd = PERCH_RECALC_TICKS;
            if (perch == null || !perchValid(perch)) {
                BlockPos p = findPerch();
                if (p == null) { reaper.setFlying(false); return; }
                perch = p;
            }
        }

        double hoverX = perch.getX() + 0.5;
        // Feet hover at perch Y + 2. Example: a perch block at y=70 puts the feet at 72, one block
        // above its top face.
        double hoverY = perch.getY() + 1 + HOVER_GAP;
        double hoverZ = perch.getZ() + 0.5;
        double dx = hoverX - reaper.getX();
        double dy = hoverY - reaper.getY();
        double dz = hoverZ - reaper.getZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Moves at a constant 0.35 blocks per tick toward the hover point and stops dead within
        // 0.3 of it.
        if (dist > 0.3) {
            double s = FLIGHT_SPEED / dist;
            reaper.setDeltaMovement(dx * s, dy * s, dz * s);
        } else {
            reaper.setDeltaMovement(0, 0, 0);
        }

        reaper.getLookControl().setLookAt(target, 30.0F, 30.0F);

        if (attackCd > 0) {
            attackCd--;
        } else {
            if (reaper.getSensing().hasLineOfSight(target)) {
                float f = Mth.clamp(
                    (float) reaper.distanceTo(target) / 16F, 0.1F, 1.0F);
                reaper.performRangedAttack(target, f);
                // Set to 5, then decremented once per tick, so a shot happens every 6 ticks while
                // the target is visible.
                attackCd = reaper.getRangedInterval();
            }
        }
    }

    // ── perch search ─────────────────────────────────────────────────────

    /**
     * Pick a perch in the band (groundRefY + 1, groundRefY + PERCH_MAX_RISE]
     * within ±PERCH_SEARCH_RADIUS of the reaper that:
     *   - has a standable block at the perch position,
     *   - has 3 blocks of air above.
     * Higher perches score better; perches near the target (but not within
     * KITE_NEAR) and near the reaper are preferred.
     */
    private BlockPos findPerch() {
        if (target == null) return null;
        Level level = reaper.level();
        BlockPos self = reaper.blockPosition();
        double tgtX = target.getX(), tgtZ = target.getZ();
        if (groundRefY == 0) groundRefY = self.getY();

        int yLo = groundRefY + 1;
        int yHi = groundRefY + PERCH_MAX_RISE;
        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;

        for (int dx = -PERCH_SEARCH_RADIUS; dx <= PERCH_SEARCH_RADIUS; dx++) {
            for (int dz = -PERCH_SEARCH_RADIUS; dz <= PERCH_SEARCH_RADIUS; dz++) {
                int wx = self.getX() + dx;
                int wz = self.getZ() + dz;
                // Scan high→low so we prefer the TOP usable block in the band.
                for (int y = yHi; y > yLo; y--) {
                    BlockPos p = new BlockPos(wx, y, wz);
                    if (!isStandable(p, level)) continue;
                    if (!level.isEmptyBlock(p.above(1))) continue;
                    if (!level.isEmptyBlock(p.above(2))) continue;
                    if (!level.isEmptyBlock(p.above(3))) continue;
                    double hDistTarget = Math.hypot(wx - tgtX, wz - tgtZ);
                    double hDistSelf   = Math.hypot(dx, dz);
                    // Score favours: higher Y, closer to the target but not
                    // too close, modest horizontal jump from current spot.
                    double score = p.getY() * 3.0;
                    if (hDistTarget < KITE_NEAR) score -= 40;
                    score -= hDistTarget * 0.4;
                    score -= hDistSelf * 0.15;
                    if (score > bestScore) {
                        bestScore = score;
                        best = p;
                    }
                    // Only the highest qualifying block in each column is scored.
                    break; // top block of this column — move on
                }
            }
        }
        return best;
    }

    private boolean perchValid(BlockPos p) {
        if (p == null) return false;
        Level level = reaper.level();
        // This accepts perches from groundRefY upward, a lower floor than findPerch's band, so a
        // kept perch can sit lower than a freshly found one.
        if (p.getY() < groundRefY) return false;
        if (p.getY() > groundRefY + PERCH_MAX_RISE) return false;
        if (!isStandable(p, level)) return false;
        if (!level.isEmptyBlock(p.above(1))) return false;
        if (!level.isEmptyBlock(p.above(2))) return false;
        return level.isEmptyBlock(p.above(3));
    }

    // ── trigger ──────────────────────────────────────────────────────────

    /**
     * Returns true when the reaper's surroundings (lateral SURROUND_RADIUS,
     * Y band SURROUND_MIN_Y..SURROUND_MAX_Y above its feet) contain at least
     * MIN_SOLID_BLOCKS non-air, non-fluid blocks.
     */
    private boolean isSurroundedByBlocks() {
        BlockPos p = reaper.blockPosition();
        int count = 0;
        // Scans a 7×7×6 box (294 blocks) from the feet upward, returning early once the minimum
        // count is met.
        for (int dx = -SURROUND_RADIUS; dx <= SURROUND_RADIUS; dx++)
            for (int dz = -SURROUND_RADIUS; dz <= SURROUND_RADIUS; dz++)
                for (int dy = SURROUND_MIN_Y; dy <= SURROUND_MAX_Y; dy++) {
                    BlockPos bp = p.offset(dx, dy, dz);
                    BlockState bs = reaper.level().getBlockState(bp);
                    if (count >= MIN_SOLID_BLOCKS) return true;
                    // Blocks holding fluid, including waterlogged ones, are not counted.
                    if (!bs.isAir() && bs.getFluidState().isEmpty()) {
                        count++;
                    }
                }
        return count >= MIN_SOLID_BLOCKS;
    }

    /** True when the HEAD_CLEARANCE blocks above the reaper are all air. */
    private boolean hasHeadroom() {
        BlockPos p = reaper.blockPosition();
        for (int i = 1; i <= HEAD_CLEARANCE; i++)
            if (!reaper.level().getBlockState(p.above(i)).isAir()) return false;
        return true;
    }

    private static boolean isStandable(BlockPos p, Level level) {
        BlockState bs = level.getBlockState(p);
        // Needs a solid, non-air block with no fluid; waterlogged blocks do not qualify.
        return !bs.isAir() && bs.isSolid() && bs.getFluidState().isEmpty();
    }
}
