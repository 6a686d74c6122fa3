// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

// A flat generator: the same layers of blocks, bottom up from the level's minimum Y, in every column.
public class ChunkGenerator {
    private final BiomeSource biomeSource;
    private final int seaLevel;
    private final List<BlockState> layers;

    public ChunkGenerator(BiomeSource biomeSource, int seaLevel, List<BlockState> layers) {
        this.biomeSource = biomeSource;
        this.seaLevel = seaLevel;
        this.layers = List.copyOf(layers);
    }

    public BiomeSource getBiomeSource() { return biomeSource; }
    public int getSeaLevel() { return seaLevel; }

    // First free Y above the highest layer that stops this heightmap.
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        int top = level.getMinBuildHeight();
        for (int i = 0; i < layers.size(); i++) if (type.isOpaque().test(layers.get(i))) top = level.getMinBuildHeight() + i + 1;
        return top;
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return getBaseHeight(x, z, type, level, random) - 1;
    }

    // Nearest existing start among the random-spread candidate chunks within radius chunks.
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
            BlockPos pos, int radius, boolean skipKnown) {
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestDist = Double.MAX_VALUE;
        for (Holder<Structure> holder : structures) {
            for (StructurePlacement placement : state.getPlacementsForStructure(holder)) {
                // Only random-spread placements are searched, and the skipKnown argument is never
                // read; the game also locates structures with concentric-ring placements.
                if (!(placement instanceof RandomSpreadStructurePlacement spread)) continue;
                int s = spread.spacing();
                for (int rx = Math.floorDiv(cx - radius, s); rx <= Math.floorDiv(cx + radius, s); rx++) {
                    for (int rz = Math.floorDiv(cz - radius, s); rz <= Math.floorDiv(cz + radius, s); rz++) {
                        ChunkPos c = spread.getPotentialStructureChunk(state.getLevelSeed(), rx, rz);
                        double d = (double) (c.x - cx) * (c.x - cx) + (double) (c.z - cz) * (c.z - cz);
                        if (Math.max(Math.abs(c.x - cx), Math.abs(c.z - cz)) > radius || d >= bestDist) continue;
                        StructureStart start = level.getChunk(c.x, c.z, ChunkStatus.STRUCTURE_STARTS).getStartForStructure(holder.value());
                        if (start != null && start.isValid()) {
                            bestDist = d;
                            best = Pair.of(new BlockPos(c.getMiddleBlockX(), 0, c.getMiddleBlockZ()), holder);
                        }
                    }
                }
            }
        }
        return best;
    }
}
