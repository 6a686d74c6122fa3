// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<List<String>> requirements;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(List<List<String>> requirements) {
        this.requirements = requirements;
    }

    public boolean isDone() {
        if (requirements.isEmpty()) return false;
        for (List<String> group : requirements) if (group.stream().noneMatch(completed::contains)) return false;
        return true;
    }

    // True when the criterion exists and was not done yet.
    public boolean grantProgress(String criterion) {
        return requirements.stream().anyMatch(g -> g.contains(criterion)) && completed.add(criterion);
    }

    public Set<String> getCompletedCriteria() {
        return completed;
    }
}
