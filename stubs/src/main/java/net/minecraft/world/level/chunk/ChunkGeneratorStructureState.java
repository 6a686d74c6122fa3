// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final long levelSeed;
    private final Map<Structure, List<StructurePlacement>> placements;

    public ChunkGeneratorStructureState(long levelSeed, Map<Structure, List<StructurePlacement>> placements) {
        this.levelSeed = levelSeed;
        this.placements = placements;
    }

    public long getLevelSeed() { return levelSeed; }

    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        return placements.getOrDefault(structure.value(), List.of());
    }
}
