// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

// plain dispatch: goals start when usable and their flags are enabled, tick while running, stop when done
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final EnumSet<Goal.Flag> disabled = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void removeGoal(Goal goal) {
        removeAllGoals(g -> g == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        goals.removeIf(w -> {
            if (!filter.test(w.getGoal())) return false;
            if (w.running) w.getGoal().stop();
            return true;
        });
    }

    public void disableControlFlag(Goal.Flag flag) {
        disabled.add(flag);
    }

    public void enableControlFlag(Goal.Flag flag) {
        disabled.remove(flag);
    }

    private boolean blocked(Goal goal) {
        for (Goal.Flag f : goal.getFlags()) if (disabled.contains(f)) return true;
        return false;
    }

    /**
     * Unlike the game, goals sharing a flag never compete by priority here: every usable goal runs
     * each tick, and requiresUpdateEveryTick is ignored.
     */
    public void tick() {
        for (WrappedGoal w : new ArrayList<>(goals)) {
            Goal g = w.getGoal();
            if (w.running && (blocked(g) || !g.canContinueToUse())) {
                w.running = false;
                g.stop();
            } else if (!w.running && !blocked(g) && g.canUse()) {
                w.running = true;
                g.start();
            }
        }
        for (WrappedGoal w : new ArrayList<>(goals)) if (w.running) w.getGoal().tick();
    }
}
