// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

// The level's seed and its structure sets: each set's placement with its structures, each listed as often as its weight.
public class ChunkGeneratorStructureState {
    private final long levelSeed;
    private final Map<StructurePlacement, List<Structure>> sets;

    public ChunkGeneratorStructureState(long levelSeed, Map<StructurePlacement, List<Structure>> sets) {
        this.levelSeed = levelSeed;
        this.sets = sets;
    }

    public long getLevelSeed() { return levelSeed; }

    public Map<StructurePlacement, List<Structure>> sets() { return sets; }

    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        return sets.entrySet().stream().filter(e -> e.getValue().contains(structure.value())).map(Map.Entry::getKey).toList();
    }
}
