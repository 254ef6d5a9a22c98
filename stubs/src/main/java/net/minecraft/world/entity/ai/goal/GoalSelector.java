// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** Keeps goals by priority; each tick stops goals that can't go on, starts usable ones whose flags are free, ticks the running ones. */
public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() {
    }

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        List<WrappedGoal> gone = new ArrayList<>();
        for (WrappedGoal w : availableGoals) {
            if (filter.test(w.getGoal())) gone.add(w);
        }
        for (WrappedGoal w : gone) {
            if (w.isRunning()) w.stop();
            lockedFlags.values().removeIf(holder -> holder == w);
            availableGoals.remove(w);
        }
    }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) disabledFlags.remove(flag);
        else disabledFlags.add(flag);
    }

    private boolean usesDisabledFlag(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) {
            if (disabledFlags.contains(f)) return true;
        }
        return false;
    }

    private boolean flagsFree(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) {
            WrappedGoal holder = lockedFlags.get(f);
            if (holder != null && holder != w && holder.isRunning() && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }

    /**
     * The game also has a pass that ticks only the goals needing an update every tick; this tick
     * always ticks every running goal and never consults requiresUpdateEveryTick.
     */
    public void tick() {
        // Snapshot: goals may add or remove goals while they run.
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        for (WrappedGoal w : goals) {
            if (w.isRunning() && (usesDisabledFlag(w) || !w.canContinueToUse())) {
                w.stop();
            }
        }
        lockedFlags.values().removeIf(holder -> !holder.isRunning());
        goals.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        for (WrappedGoal w : goals) {
            if (w.isRunning() || !availableGoals.contains(w) || usesDisabledFlag(w) || !flagsFree(w)) continue;
            if (!w.canUse()) continue;
            for (Goal.Flag f : w.getFlags()) {
                WrappedGoal holder = lockedFlags.get(f);
                if (holder != null && holder != w) holder.stop();
                lockedFlags.put(f, w);
            }
            w.start();
        }
        lockedFlags.values().removeIf(holder -> !holder.isRunning());
        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (w.isRunning()) w.tick();
        }
    }
}
