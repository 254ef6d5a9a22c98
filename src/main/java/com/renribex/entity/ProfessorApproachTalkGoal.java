/*
 * An AI goal that sends the Professor to the nearest eligible player to deliver a greeting. canUse
 * picks that player after several gates: server side, not busy, escorting, conversing or
 * targeting, shared affection at least 25, and a 1-in-40 roll. tick then walks the Professor
 * toward the player, re-pathing every 40 ticks. Within talk distance it sends a random greeting
 * and puts that player on a five-minute cooldown. Clearing target afterwards makes
 * canContinueToUse fail, which ends the goal through stop.
 */
package com.renribex.entity;

import com.renribex.event.ProfessorTalkEvents;
import com.renribex.world.ProfessorGlobalData;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Make the Professor walk up to nearby players and start a greeting.
 *
 * To avoid being a nuisance, each nearby player has a cooldown before
 * they can be approached again. Even if no player is available for
 * approaching, nothing happens.
 */
public class ProfessorApproachTalkGoal extends Goal {
    private static final double TRIGGER_RANGE = 8.0;
    private static final double TALK_DIST = 2.5;
    private static final long COOLDOWN_TICKS = 20L * 60 * 5; // same player can be approached once again after five minutes

    private static final int REPATH_INTERVAL = 40;

    private final SmilingProfessorEntity prof;
    /**
     * Each player UUID maps to the game time at which they can be approached again. The map lives
     * only in this goal instance.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    private ServerPlayer target;
    private int repath = 0;

    public ProfessorApproachTalkGoal(SmilingProfessorEntity prof) {
        this.prof = prof;
        // The goal claims movement and look control, so other goals needing either are held off
        // while it runs.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (prof.level().isClientSide || prof.isBusy() || prof.getTarget() != null || prof.isConversing()) {
            return false;
        }
        if (prof.isEscorting()) {
            return false;
        }
        // Don't approach anyone while the shared affection is below 25.
        if (prof.level() instanceof ServerLevel sl && ProfessorGlobalData.get(sl).getAffection() < 25.0F) {
            return false;
        }
        // Only try approaching once in a while (every few seconds)
        if (prof.getRandom().nextInt(40) != 0) {
            return false;
        }

        long now = prof.level().getGameTime();
        ServerPlayer best = null;
        // Starting at 64 (8 squared) drops players who fall inside the inflated box's corners but
        // are farther than 8 blocks away.
        double bestDist = TRIGGER_RANGE * TRIGGER_RANGE;

        for (ServerPlayer p : prof.level().getEntitiesOfClass(ServerPlayer.class, prof.getBoundingBox().inflate(TRIGGER_RANGE))) {
            if (!p.isAlive()) continue;

            long cd = cooldowns.getOrDefault(p.getUUID(), 0L);
            // A missing entry defaults to 0, so players never greeted are always eligible.
            if (now < cd) continue;

            double d = prof.distanceToSqr(p);
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }

        if (best == null) return false;

        target = best;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return target != null
                && target.isAlive()
                && !prof.isEscorting()
                && !prof.isBusy()
                && !prof.isConversing()
                && prof.getTarget() == null
                && prof.distanceToSqr(target) <= (TRIGGER_RANGE * TRIGGER_RANGE);
    }

    @Override
    public void start() {
        // Zero means the first tick paths immediately rather than waiting 40 ticks.
        repath = 0;
    }

    @Override
    public void stop() {
        target = null;
        prof.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (target == null || !target.isAlive()) return;

        prof.getLookControl().setLookAt(target, 30.0F, 30.0F);

        double d = prof.distanceToSqr(target);
        // The comparison is squared, so the greeting fires within 2.5 blocks (squared 6.25).
        if (d <= TALK_DIST * TALK_DIST) {
            cooldowns.put(target.getUUID(), prof.level().getGameTime() + COOLDOWN_TICKS);
            String line = ProfessorTalkEvents.randomLineKey(ProfessorTalkEvent.GREET, prof.getRandom());
            ProfessorTalkEvents.sendTalk(prof, target, ProfessorTalkEvent.GREET, line,
                    ProfessorTalkEvents.choicesFor(line));
            target = null; // stops here with this one interaction
            return;
        }

        if (--repath <= 0) {
            repath = REPATH_INTERVAL;
            prof.getNavigation().moveTo(target, 0.9D);

            // If no path was found, the Professor instead walks to a random point toward the
            // player, within 10 blocks horizontally and 4 vertically.
            if (prof.getNavigation().isDone()) {
                Vec3 tgtTarget = DefaultRandomPos.getPosTowards(prof, 10, 4, target.position(), 1.0);
                if (tgtTarget != null) {
                    prof.getNavigation().moveTo(tgtTarget.x, tgtTarget.y, tgtTarget.z, 0.9D);
                }
            }
        }
    }
}
